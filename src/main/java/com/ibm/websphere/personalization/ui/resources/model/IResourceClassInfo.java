package com.ibm.websphere.personalization.ui.resources.model;

import com.ibm.websphere.personalization.vocabulary.model.ICollectionParametersVocabularyProvider;
import com.ibm.websphere.personalization.vocabulary.model.IVocabularyProvider;

import java.util.Enumeration;

/**
 * Interface for accessing functions common to
 * collection of resources.
 * 
 */
public interface IResourceClassInfo {
	
	static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, (C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	
    /**
     * Interface fields are implicitly public, static and final. Implementing classes use these
     * metadata keys unqualified, as ApplicationObjectInfo does with CURRENT.
     */
    static final String NAME = "name";
    static final String TYPE = "type";
    static final String DYNAMIC_PROPERTY = "dynamicProperty"; 
    /**
     * Built from DYNAMIC_PROPERTY, giving "dynamicPropertys", so changing that key changes this
     * one too.
     */
    static final String DYNAMIC_PROPERTIES = DYNAMIC_PROPERTY + "s";
    static final String CATEGORY = "category"; 
    
    // metadata key of the multichannel 'current' flag
    static final String CURRENT = "current";
    
    // metadata key of the property type
    static final String PROPERTY_TYPE = "propertyType";
    
	
	/**
	 * The vocabulary provider associated with this resource.
	 * 
	 * @return IVocabularyProvider
	 */
    public IVocabularyProvider getVocabularyProvider();

	/**
	 * The vocabulary provider associated with the collection parameters of this resource.
	 * 
	 * @return ICollectionParametersVocabularyProvider
	 */
	public ICollectionParametersVocabularyProvider getCollectionParamsVocabularyProvider();

	/**
	 * Returns the context ID associated with this resource collection.
	 * 
	 * @return String context ID
	 */
    public String getPznContextId();

	/**
	 * Returns the fully qualified name of the resource collection 
	 * implementation class.
	 * 
	 * @return String representing the class implementing the resource collection.
	 */
	public String getResourceName();
	
    /**
     * Gets the resource collection unique identifier.
     * 
     * @return String representing the UUID.
     */
    public String  getResourceCollectionUuid();
    
    /**
     * Gets the resource collection name.
     * 
     * @return String name of the resource collection
     */
	public String getResourceCollectionName();
	
	/**
	 * Gets the resource collection user visible  name
	 * 
	 * @return String user visible name of the resource collection
	 */
	public String getDisplayName();

	/**
	 * Updates the context ID.
	 * 
	 * @param pid the new context ID
	 */
	public void setPznContextId(String pid);
	
	/**
	 * Returns simple class name of the resource.
	 * 
	 * @return String the simple implementation class name
	 */
	public String getResourceSimpleName();
	
    /**
     * Inserts meta data.
     * 
     * @param key String key for the value
     * @param value value object
     */
    public void setMetadata (String key, Object value);

    /**
     * Gets meta data.
     * 
     * @param key String key for value to previously inserted 
     * @return Object object for key
     */
    public Object getMetadata(String key);
    
    /**
     * Gets keys of meta data
     * @return Enumeration<String> of keys of meta data.
     */
    public Enumeration getMetadataKeys();
    
    /**
     * Gets the name of the class implementing the resource.
     * 
     * @return String fully qualified class name
     */
    public String getImplementingClass();
    
}
