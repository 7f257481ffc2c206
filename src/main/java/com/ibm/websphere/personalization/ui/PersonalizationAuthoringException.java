package com.ibm.websphere.personalization.ui;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * An authoring failure, identified by a message key whose text is formatted with its arguments
 * for a locale. The texts are in the bundle {@link #BUNDLE_NAME}; a key it does not hold gives
 * the key itself as the message.
 */
public class PersonalizationAuthoringException extends Exception {

	/** Base name of the message bundle. */
	public static final String BUNDLE_NAME = "com.ibm.websphere.personalization.ui.AuthoringMessages";

	private final String _messageKey;

	/**
	 * @param messageKey the key of the message in the bundle
	 * @param args the arguments of the message, or <code>null</code> for none
	 * @param locale the locale of the message; <code>null</code> is the default locale
	 */
	public PersonalizationAuthoringException(String messageKey, Object[] args, Locale locale) {
		super(format(messageKey, args, locale));
		_messageKey = messageKey;
	}

	/** The key of the message. */
	public String getMessageKey() {
		return _messageKey;
	}

	private static String format(String key, Object[] args, Locale locale) {
		if (locale == null)
			locale = Locale.getDefault();
		String pattern = key;
		try {
			pattern = ResourceBundle.getBundle(BUNDLE_NAME, locale,
					ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES)).getString(key);
		} catch (MissingResourceException e) {
			// keep the key as the message
		}
		return new MessageFormat(pattern, locale).format(args == null ? new Object[0] : args);
	}
}
