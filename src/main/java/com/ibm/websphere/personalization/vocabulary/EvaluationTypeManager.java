package com.ibm.websphere.personalization.vocabulary;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/**
 * Registry of UI and evaluation types, filled from the properties of resource collections by
 * registerCollection. These collection property keys are read:
 * <ul>
 * <li><tt>ibmpzn.uiType.&lt;Java type name&gt;=&lt;UI type key&gt;</tt>, e.g.
 * <tt>ibmpzn.uiType.com.example.Money=TYPE_FLOAT</tt>: the UI type key (TYPE_STRING,
 * TYPE_DATE, ...) of a Java type, for every collection;</li>
 * <li><tt>ibmpzn.evaluationType.&lt;property name&gt;=&lt;evaluation type&gt;</tt>, e.g.
 * <tt>ibmpzn.evaluationType.icm\:categories=CmResource-Category</tt> (a colon in a key is escaped
 * in the properties text): the evaluation type of a
 * property of that collection, asked for by the collection's resource class name or collection
 * name.</li>
 * </ul>
 * Blank values count as absent. A later registration of a collection (or of another collection
 * of the same resource class) replaces the evaluation types asked for by that name; UI types are
 * only added to.
 */
public class EvaluationTypeManager {
	public static final String UI_TYPE_PREFIX = "ibmpzn.uiType.";

	public static final String EVALUATION_TYPE_PREFIX = "ibmpzn.evaluationType.";

	/** UI type key by Java type name */
	private static Hashtable _uiTypes = new Hashtable();

	/** By resource class name and by collection name: a Map of evaluation type by property name */
	private static Hashtable _evaluationTypes = new Hashtable();

	/** @return the registered UI type key of a Java type, or null */
	public static String getUiType(String javaTypeName) {
		return (javaTypeName == null) ? null : (String) _uiTypes.get(javaTypeName);
	}

	/**
	 * @param propertyName the property's name
	 * @param templatePropertyType not consulted
	 * @param collectionClass the resource class name or the name of a registered collection
	 * @return the registered evaluation type, or null
	 */
	public static String getEvaluationPropertyType(String propertyName, String templatePropertyType, String collectionClass) {
		Map types = (collectionClass == null) ? null : (Map) _evaluationTypes.get(collectionClass);
		return (types == null) ? null : (String) types.get(propertyName);
	}

	/** Registers the UI and evaluation types named by the collection properties. */
	public static void registerCollection(String resourceClassName, String collectionName, Properties collectionProperties) {
		Map types = new HashMap();
		for (Enumeration keys = collectionProperties.propertyNames(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			String value = collectionProperties.getProperty(key).trim();
			if (value.length() == 0)
				continue;
			if (key.startsWith(UI_TYPE_PREFIX))
				_uiTypes.put(key.substring(UI_TYPE_PREFIX.length()), value);
			else if (key.startsWith(EVALUATION_TYPE_PREFIX))
				types.put(key.substring(EVALUATION_TYPE_PREFIX.length()), value);
		}
		if (resourceClassName != null)
			_evaluationTypes.put(resourceClassName, types);
		if (collectionName != null)
			_evaluationTypes.put(collectionName, types);
	}
}
