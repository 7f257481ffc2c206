/*
 * Checks that WmmVocabularyProvider adds the user attribute definitions of the in-memory user
 * store, plus a group property, to the bean properties of a resource class. The test registers ten
 * attribute definitions in MemoryPumaHome and asks VocabularyContextManager for the property list
 * of User. It then compares one described line per property, so the expected list fixes the order,
 * the Java type each attribute type maps to and which definitions are dropped.
 */
package com.ibm.websphere.personalization.vocabulary.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.portal.um.MemoryPumaHome;
import com.ibm.websphere.personalization.TestRepository;
import com.ibm.websphere.personalization.vocabulary.VocabularyContextManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.junit.Test;

public class WmmVocabularyProviderTest {
	/** A resource class with one bean property. */
	public static class User {
		/**
		 * With both a getter and a setter, nickname is expected first, writable, queryable and not
		 * dynamic.
		 */
		public String getNickname() { return null; }
		public void setNickname(String nickname) { }
	}

	@Test
	public void addsTheUserAttributesAndTheGroupProperty() {
		TestRepository.reset();
		// By the expected list, the last flag true makes uid read-only and the third flag true
		// makes mail an array; password is expected to be left out.
		MemoryPumaHome.addAttributeDefinition("uid", "String", false, true);
		MemoryPumaHome.addAttributeDefinition("password", "String", false, false);
		MemoryPumaHome.addAttributeDefinition("mail", "String", true, false);
		MemoryPumaHome.addAttributeDefinition("cn", "String", true, false);
		// Int and Long are both expected as Long, Double as Double, DateTime as Date, Base64Binary
		// as byte[] and the unknown type name Other as Object.
		MemoryPumaHome.addAttributeDefinition("age", "Int", false, false);
		MemoryPumaHome.addAttributeDefinition("points", "Long", false, false);
		MemoryPumaHome.addAttributeDefinition("rate", "Double", false, false);
		MemoryPumaHome.addAttributeDefinition("born", "DateTime", false, false);
		MemoryPumaHome.addAttributeDefinition("photo", "Base64Binary", false, false);
		MemoryPumaHome.addAttributeDefinition("odd", "Other", false, false);
		Properties props = new Properties();
		props.setProperty("ibmpzn.vocabularyProvider", WmmVocabularyProvider.class.getName());

		IProperty[] properties = VocabularyContextManager.getProperties(User.class.getName(), "/users", props,
			TestRepository.open(TestRepository.ALICE));

		List<String> described = new ArrayList<String>();
		for (IProperty p : properties)
			described.add(p.getName() + " " + p.getType().getTypeName() + (p.isReadOnly() ? " ro" : "")
				+ (p.isPropertyQueryable() ? "" : " noquery") + (p.isDynamic() ? " dynamic" : ""));
		// cn is flagged like mail yet expected as a single String. Every attribute is dynamic and
		// not queryable, and ibmpzn_group comes last.
		assertEquals(Arrays.asList("nickname java.lang.String",
			"uid java.lang.String ro noquery dynamic",
			"mail [Ljava.lang.String; noquery dynamic",
			"cn java.lang.String noquery dynamic",
			"age java.lang.Long noquery dynamic",
			"points java.lang.Long noquery dynamic",
			"rate java.lang.Double noquery dynamic",
			"born java.util.Date noquery dynamic",
			"photo [B noquery dynamic",
			"odd java.lang.Object noquery dynamic",
			"ibmpzn_group com.ibm.websphere.personalization.ui.beanmr.Group ro noquery dynamic"), described);
		assertEquals("User ID", properties[1].getDisplayName(Locale.ENGLISH));
		assertEquals("Groups", properties[10].getDisplayName(Locale.ENGLISH));
		// The group property is expected to be pickable, through the picker named pickGroups.
		assertEquals("pickGroups", ((IPickableProperty) properties[10]).getPickerType());
		assertTrue(properties[10].isImplied());
		assertFalse(properties[0].isDynamic());
	}
}
