package com.ibm.websphere.personalization;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The settings of PersonalizationService.properties, read once from the class path.
 */
public class PersConfig {
	private static final String SETTINGS = "/PersonalizationService.properties";

	private static final Properties _settings = load();

	private static Properties load() {
		Properties settings = new Properties();
		InputStream in = PersConfig.class.getResourceAsStream(SETTINGS);
		if (in != null) {
			try {
				settings.load(in);
				in.close();
			} catch (IOException e) {
				throw new IllegalStateException("can't read " + SETTINGS, e);
			}
		}
		return settings;
	}

	/** @return the value, or null when the key is absent */
	public static String getString(String key) {
		return _settings.getProperty(key);
	}

	/** @return the value, or defaultValue when the key is absent */
	public static String getString(String key, String defaultValue) {
		return _settings.getProperty(key, defaultValue);
	}
}
