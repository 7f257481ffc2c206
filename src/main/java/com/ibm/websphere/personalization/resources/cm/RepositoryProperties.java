package com.ibm.websphere.personalization.resources.cm;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Localized display names of repository and vocabulary property names, from the bundle
 * {@link #BUNDLE_NAME} (keyed by property name).
 */
public class RepositoryProperties {
	public static final String BUNDLE_NAME = "com.ibm.websphere.personalization.resources.cm.RepositoryPropertyNames";

	private ResourceBundle _bundle;

	public RepositoryProperties(Locale locale) {
		try {
			_bundle = ResourceBundle.getBundle(BUNDLE_NAME, (locale != null) ? locale : Locale.getDefault(),
				RepositoryProperties.class.getClassLoader());
		} catch (MissingResourceException e) {
			_bundle = null;
		}
	}

	/** @return the display name, or the key itself when it has none */
	public String getPropertyName(String key) {
		return getPropertyName(key, true);
	}

	/** @return the display name; when the key has none, the key itself or, with fallBackToKey false, null */
	public String getPropertyName(String key, boolean fallBackToKey) {
		if (_bundle != null && key != null) {
			try {
				return _bundle.getString(key);
			} catch (MissingResourceException e) {
				// no display name
			}
		}
		return fallBackToKey ? key : null;
	}
}
