package com.ibm.websphere.personalization.vocabulary.model;

import com.ibm.websphere.personalization.ui.PznContext;

import java.util.Properties;

/**
 * Supplies the properties of a resource collection. Implementations are created by class name
 * and need a public no-argument constructor; VocabularyContextManager calls init once, before
 * getProperties.
 */
public interface IVocabularyProvider {
	/**
	 * @param collectionName the collection's name
	 * @param resourceClassName the name of the collection's resource class
	 * @param collectionProperties the collection's properties
	 */
	void init(String collectionName, String resourceClassName, Properties collectionProperties);

	/** @return the properties; never null */
	IProperty[] getProperties(PznContext context);

	boolean supportsDynamicProperties();

	String[] getSupportedDynamicPropertyTypeNames();

	boolean isQueryable();
}
