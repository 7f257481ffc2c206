package com.ibm.websphere.personalization.vocabulary.model;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.ui.PznContext;
import com.ibm.websphere.personalization.util.WASUtils;

import java.util.Properties;

/**
 * The bean properties of the resource class as vocabulary: BeanInfoProperty instances by their
 * plain names (see ClassValueType). The configuration is the collection properties given to init.
 * Queryable, with no dynamic properties.
 */
public class DefaultVocabularyProvider implements IVocabularyProvider {
	private static final Logger log = LogFactory.getLog(DefaultVocabularyProvider.class);

	private String _collectionName;
	private String _resourceClassName;
	private Properties _config;

	public void init(String collectionName, String resourceClassName, Properties collectionProperties) {
		_collectionName = collectionName;
		_resourceClassName = resourceClassName;
		_config = collectionProperties;
	}

	/** @return the bean properties of the resource class; empty when it cannot be loaded */
	public IProperty[] getProperties(PznContext context) {
		Class beanClass = getBeanClass();
		IProperty[] properties = (beanClass == null) ? null : ClassValueType.getValueType(beanClass).getNestedProperties();
		return (properties == null) ? new IProperty[0] : properties;
	}

	/** @return the resource class, loaded through the resource class loader, or null when it cannot be loaded */
	public Class getBeanClass() {
		try {
			return Class.forName(_resourceClassName, true, WASUtils.getResourceClassLoader());
		} catch (ClassNotFoundException | LinkageError e) {
			log.error(DefaultVocabularyProvider.class.getName(), "getBeanClass", "cannot load the resource class of collection " + _collectionName, e);
		}
		return null;
	}

	/** @return the collection properties given to init */
	public Properties getConfig() {
		return _config;
	}

	public boolean supportsDynamicProperties() {
		return false;
	}

	public String[] getSupportedDynamicPropertyTypeNames() {
		return new String[0];
	}

	public boolean isQueryable() {
		return true;
	}
}
