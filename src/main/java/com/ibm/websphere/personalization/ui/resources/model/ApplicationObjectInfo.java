/*
 * Describes an application object as a personalization resource, keeping its key name, class name,
 * path, UUID, context ID, collection name and class loader in plain fields. The interface getters
 * are derived from these fields: both the resource name and the implementing class return the
 * class name, the simple name trims its package, and the context ID falls back to a value built
 * from the key name. Construction sets the multichannel current flag to true in metadata. The
 * class loader is filled in lazily, while the config stays null until initConfig is called.
 */
package com.ibm.websphere.personalization.ui.resources.model;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.ui.PznContext;
import com.ibm.websphere.personalization.ui.utils.PznUtility;

import java.util.Locale;
import java.util.Properties;

/**
 * <p>This class describes an application object.</p>
 *  
 */
public class ApplicationObjectInfo extends AbstractResourceClassInfo {

	private final static String COPYRIGHT = "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, (C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	/** Key name of the application object. The default context ID is pzn.ss.<ApplicationObjectKeyName>. */
	private String applicationObjectKeyName;
	
	private String applicationObjectClassName;

	private String applicationObjectPath;
	
	private String applicationObjectUuid;

	private String pznContextId;

	private ClassLoader resourceClassLoader;
	
	private String resourceCollectionName;
	
	private static final Logger log = LogFactory.getLog(ApplicationObjectInfo.class);
	
	public ApplicationObjectInfo(String applicationObjectKeyName, Locale locale, PznContext pz) {
		super(locale, pz);
		this.applicationObjectKeyName = applicationObjectKeyName;
        //
        //  By default, the multichannel flag 'current' is set to true.
        //
		setMetadata(CURRENT, Boolean.TRUE);
	}

	public String getApplicationObjectKeyName() {
		return applicationObjectKeyName;
	}

	public String getApplicationObjectClass() {
		return applicationObjectClassName;
	}

	public String getApplicationObjectPath() {
		return applicationObjectPath;
	}
	
	public void setApplicationObjectKeyName(String applicationObjectKeyName) {
		this.applicationObjectKeyName = applicationObjectKeyName; 
	}
	
	public void setApplicationObjectClass(String applicationObjectClassName) {
		this.applicationObjectClassName = applicationObjectClassName; 
	}
	
	public void setApplicationObjectPath(String applicationObjectPath) {
		this.applicationObjectPath = applicationObjectPath;
	}
	
	@Override
	public String getPznContextId() {
		// With no explicit ID set, one is rebuilt from the current key name on every call; for
		// example, key "cart" yields "pzn.ss.cart". Changing the key later changes this derived
		// ID, and setPznContextId(null) brings the fallback back.
		if (pznContextId == null)
			return "pzn.ss." + getApplicationObjectKeyName();
		return pznContextId;
	}

	@Override
	public String getResourceName() {
		// The resource name is the application object class name, so it stays null until
		// setApplicationObjectClass has been called.
		return getApplicationObjectClass();
	}
	
	@Override
	public String getResourceCollectionName() {
		return resourceCollectionName;
	}
	
	public void setResourceCollectionName(String name) {
		resourceCollectionName = name;
	}
	
	@Override
	public void setPznContextId(String pid) {
		pznContextId = pid;
	}
	
	@Override
	public String getResourceSimpleName() {
		return PznUtility.trimPackage(getResourceName());
	}
	
    @Override
    public String getImplementingClass() {
        return getApplicationObjectClass();
    }

	/**
	 * @return Returns the resourceClassLoader.
	 */
	public ClassLoader getResourceClassLoader() {
		// On first use this falls back to the loader that loaded this class and caches it; after
		// setResourceClassLoader(null), the next call falls back again.
		if (resourceClassLoader == null) {
			resourceClassLoader = this.getClass().getClassLoader();
		}
		return resourceClassLoader;
	}
	
	/**
	 * @param resourceClassLoader The resourceClassLoader to set.
	 */
	public void setResourceClassLoader(ClassLoader resourceClassLoader) {
		this.resourceClassLoader = resourceClassLoader;
	}
	
	@Override
	public String getResourceCollectionUuid() {
		// The collection UUID reported through the interface is the application object UUID given
		// to setApplicationObjectUuid.
		return applicationObjectUuid;
	}
	
	public void setApplicationObjectUuid(String applicationObjectUuid) {
	    this.applicationObjectUuid = applicationObjectUuid;
	}
	
    /**
     * getConfig returns null for this field until initConfig has run.
     */
    private Properties _config;
	
    @Override
    public  Properties getConfig() {
        return this._config;
    }
    
    public  void  initConfig () {
        // A new empty Properties is created only when none exists, so repeated calls keep the
        // entries already stored.
        if (this._config == null)
            this._config = new Properties();
    }
    
    @Override
    public String attributesToString() {
        StringBuffer sb = new StringBuffer();

        sb.append (" applicationObjectClass:")      .append (this.applicationObjectClassName);
        sb.append (" applicationObjectKeyName:")    .append (this.applicationObjectKeyName);
        sb.append (" applicationObjectPath:")       .append (this.applicationObjectPath);
        sb.append (" applicationObjectUuid:")       .append (this.applicationObjectUuid);
        // This prints the raw field, so an unset ID appears as null rather than the derived pzn.ss
        // value.
        sb.append (" pznContextId:")                .append (this.pznContextId);
        // The class loader is never printed; fixed placeholder text stands in its place.
        sb.append (" resourceClassLoader:")         .append ("***too long to display***");
        sb.append (" resourceCollectionName:")      .append (this.resourceCollectionName);
        // Unlike the lines above, this goes through the getter, so the value printed is derived
        // from the class name.
        sb.append (" resourceSimpleName:")          .append (this.getResourceSimpleName());
        
        return sb.toString();
    }

    @Override
    public String toString() {
        return "[ApplicationObjectInfo@" + this.hashCode() + this.attributesToString() + "]";
    }
}
