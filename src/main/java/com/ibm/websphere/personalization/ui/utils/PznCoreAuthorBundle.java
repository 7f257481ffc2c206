package com.ibm.websphere.personalization.ui.utils;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The localized strings of an editing session, from the bundle {@link #BUNDLE_NAME}.
 */
public class PznCoreAuthorBundle {

	/** Base name of the bundle. */
	public static final String BUNDLE_NAME = "com.ibm.websphere.personalization.ui.utils.CoreAuthorStrings";

	private ResourceBundle _bundle = null;

	public PznCoreAuthorBundle(Locale locale) {
		try {
			_bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale,
					ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
		} catch (MissingResourceException e) {
			// no bundle: every key reads as itself
		}
	}

	/** @return the string of the key, or the key itself when the bundle has none */
	public String getString(String key) {
		try {
			if (_bundle != null)
				return _bundle.getString(key);
		} catch (MissingResourceException e) {
			// fall through
		}
		return key;
	}
}
