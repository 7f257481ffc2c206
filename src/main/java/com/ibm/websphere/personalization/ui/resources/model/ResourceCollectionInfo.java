package com.ibm.websphere.personalization.ui.resources.model;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.ui.PznContext;
import com.ibm.websphere.personalization.ui.utils.PznUtility;

import java.util.Locale;
import java.util.Properties;

/**
 * This class describes a collection of resources.
 *  
 */
public class ResourceCollectionInfo extends AbstractResourceClassInfo {

	private final static String COPYRIGHT = "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, (C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	
	private static final Logger log = LogFactory.getLog(ResourceCollectionInfo.class);

	public static final String CONTEXT_ID_USER = "pzn.user";

	/**
	 * class name of the resource collection class.
	 */
	private String _resourceCollectionClass;

	/**
	 * name of the resource collection.
	 */
	private String _resourceCollectionName;

	/**
	 * The UUID of this resource collection.
	 */
	private String _resourceCollectionUuid;
	
	/** Resource collection type */
	private String _resourceCollectionType;

   /** True if this collection holds content management data */
    private boolean _fIsCmType = false;
    
    /**
     * CM collection instance property containing type of objects 
     * it returns
     */
    private String  _resourceCollectionCmNodeType = null;

	/**
	 * context ID of this resource collection.
	 */
	private String _pznContextId;
	
	private ClassLoader _resourceClassLoader;

    private Properties _config;	

    /**
     * Constructor
     * 
     * @param resourceCollectionClass String fully qualified name of the resource collection
     * @param resourceCollectionName String resource collection name
     * @param config Properties configuration
     * @param classloader ClassLoader
     * @param locale Locale
     * @param pz PznContext
     */
	public ResourceCollectionInfo(String resourceCollectionClass, String resourceCollectionName, Properties config, 
								ClassLoader classloader, Locale locale, PznContext pz) {
		// Unlike ApplicationObjectInfo, no CURRENT metadata is set here. The config and class
		// loader are kept as given, null included, with no fallback.
		super(locale, pz);
		_resourceCollectionClass = resourceCollectionClass;
		_resourceCollectionName = resourceCollectionName;
        _resourceClassLoader = classloader;
		_config = config;
	}

    @Override
    public String getImplementingClass() {
        // The implementing class is the resource name, so setResourceName changes it and the
        // simple name as well.
        return getResourceName();
    }
    
	@Override
	public String getResourceName() {
		return _resourceCollectionClass;
	}

	public void setResourceName(String resourceCollectionClass) {
		_resourceCollectionClass = resourceCollectionClass;
	}

	/**
     * Returns the resource collection type.
     * 
	 * @return String resource collection type 
	 */
	public String getResourceCollectionType() {
		return _resourceCollectionType;
	}

	public void setResourceCollectionType(String resourceCollectionType) {
		_resourceCollectionType = resourceCollectionType;
	}

	/**
	 * Returns the resource collection name.
	 * 
	 * @return String resource collection name
	 */
	@Override
	public String getResourceCollectionName() {
		return _resourceCollectionName;
	}
	
	public void setResourceCollectionName(String resourceCollectionName) {
		_resourceCollectionName = resourceCollectionName;
	}
	
    public boolean isCmType() {
        return _fIsCmType;
    }
    
    /**
     * Gets the specific CM node type of the resource collection object.
     * 
     * @return String fully qualified name of the CM node type this resource collection contains
     */
    public String getResourceCollectionCmType() {
        return _resourceCollectionCmNodeType;
    }

    /**
     * Sets the CM node type of this collection; a null or blank value
     * marks the collection as not being a CM type.
     * 
     * @param cmNodeType String name of CM node type this collection will return
     */
    public void setResourceCollectionIsCmType(String cmNodeType) {
        // A null, empty or whitespace-only value clears the CM state, so "  " counts as blank. A
        // non-blank value is stored untrimmed. Both fields always change together, so isCmType is
        // true exactly when the node type is non-null.
        if ((cmNodeType != null) && (cmNodeType.trim().length() > 0)) {
            _fIsCmType = true;
            _resourceCollectionCmNodeType = cmNodeType;
        } else {
            _fIsCmType = false;
            _resourceCollectionCmNodeType = null;
        }
    }

	@Override
	public String getPznContextId() {
		// No default is derived here, unlike ApplicationObjectInfo, so this stays null until
		// setPznContextId is called.
		return _pznContextId;
	}

	@Override
	public void setPznContextId(String pid) {
		_pznContextId = pid;
	}

	@Override
	public String getResourceSimpleName() {
		return PznUtility.trimPackage(getResourceName());
	}
	
	@Override
	public String getResourceCollectionUuid() {
		return _resourceCollectionUuid;
	}
	
	public void setResourceCollectionUuid(String uuid) {
		_resourceCollectionUuid = uuid;
	}
	
    @Override
    public  Properties getConfig() {
        return _config;
    }

    @Override
    protected String attributesToString() {
        StringBuffer sb = new StringBuffer();
        // The whole Properties object is appended, so toString lists every configuration entry.
        sb.append(" config:").append(_config);
        sb.append(" isCmType:").append(_fIsCmType);
        sb.append(" pznContextId:").append(_pznContextId);
        sb.append(" resourceCollectionClass:").append(_resourceCollectionClass);
        sb.append(" resourceCollectionCmNodeType:").append(_resourceCollectionCmNodeType);
        sb.append(" resourceCollectionName:").append(_resourceCollectionName);
        sb.append(" resourceCollectionType:").append(_resourceCollectionType);
        sb.append(" resourceCollectionUuid:").append(_resourceCollectionUuid);
        
        // Base class attributes come first, followed by the fields of this class.
        return super.attributesToString() +  sb.toString();
    }
    
    @Override
    public String toString() {
        return "[ResourceCollectionInfo@" + this.hashCode() + this.attributesToString() + "]";
    }
}
