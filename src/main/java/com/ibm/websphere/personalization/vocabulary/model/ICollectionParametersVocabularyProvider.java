package com.ibm.websphere.personalization.vocabulary.model;

import com.ibm.websphere.personalization.ui.PznContext;

import java.util.Properties;

/**
 * Supplies the parameter properties of a resource collection. Implementations are created by
 * class name and need a public no-argument constructor; init is called before getProperties.
 */
public interface ICollectionParametersVocabularyProvider {
	void init(Properties collectionProperties);

	/** @return the parameter properties; never null */
	IProperty[] getProperties(PznContext context);
}
