package com.ibm.websphere.personalization.ui.resources.model;

import com.ibm.websphere.personalization.ui.PznContext;
import com.ibm.websphere.personalization.ui.utils.PznUtility;
import com.ibm.websphere.personalization.vocabulary.VocabularyContextManager;
import com.ibm.websphere.personalization.vocabulary.model.ICollectionParametersVocabularyProvider;
import com.ibm.websphere.personalization.vocabulary.model.IVocabularyProvider;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;

/**
 * Metadata, display name and vocabulary of a resource class. The vocabulary providers come from
 * {@link VocabularyContextManager}, for the collection name, resource class and configuration
 * that the subclass answers.
 */
public abstract class AbstractResourceClassInfo implements IResourceClassInfo {

	private final Locale _locale;
	private final PznContext _context;
	private final Hashtable _metadata = new Hashtable();

	protected AbstractResourceClassInfo(Locale locale, PznContext pz) {
		_locale = locale;
		_context = pz;
	}

	/** The configuration (collection properties) of the resource class; may be null. */
	public abstract Properties getConfig();

	/** The attributes of the base, for toString. */
	protected String attributesToString() {
		return " locale:" + _locale + " metadata:" + _metadata;
	}

	/** The (cached) vocabulary provider of the collection and resource class. */
	public IVocabularyProvider getVocabularyProvider() {
		return VocabularyContextManager.createVocabularyProvider(getResourceCollectionName(), getResourceName(), getConfig(),
				_context.getRequestContext());
	}

	/** @return the provider of the collection parameters, or null when none is configured */
	public ICollectionParametersVocabularyProvider getCollectionParamsVocabularyProvider() {
		return VocabularyContextManager.createCollectionParametersVocabularyProvider(getResourceCollectionName(), getResourceName(),
				getConfig());
	}

	/**
	 * The {@link #NAME} metadata when set, else the last segment of the collection name, else the
	 * simple name of the resource class.
	 */
	public String getDisplayName() {
		Object name = getMetadata(NAME);
		if (name != null)
			return name.toString();
		String collectionName = PznUtility.trimPath(getResourceCollectionName());
		if (collectionName != null && collectionName.length() > 0)
			return collectionName;
		return getResourceSimpleName();
	}

	/** A null value removes the key. */
	public void setMetadata(String key, Object value) {
		if (value == null)
			_metadata.remove(key);
		else
			_metadata.put(key, value);
	}

	public Object getMetadata(String key) {
		return _metadata.get(key);
	}

	public Enumeration getMetadataKeys() {
		return _metadata.keys();
	}
}
