/*
 * Checks how BeanInfoProperty turns the property descriptors of a bean class into vocabulary
 * properties. It covers names, display names, types, allowed values, queryability, read-only and
 * direct-edit flags, and reading and writing values on a bean. setUp asks VocabularyContextManager
 * for the properties of Item under /items and keys them by name. java.beans uses ItemBeanInfo for
 * Item because its name is the class name plus "BeanInfo".
 */
package com.ibm.websphere.personalization.vocabulary.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.websphere.personalization.TestRepository;
import com.ibm.websphere.personalization.vocabulary.VocabularyContextManager;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

public class BeanInfoPropertyTest {
	/** A resource class; ItemBeanInfo describes its properties. */
	public static class Item {
		/**
		 * Only title keeps a value, so the read and write test can see a set take effect.
		 */
		private String _title;
		public String getTitle() { return _title; }
		public void setTitle(String title) { _title = title; }
		/**
		 * id has a setter yet is reported read-only; its descriptor carries the primary-key flag.
		 */
		public String getId() { return "id1"; }
		public void setId(String id) { }
		public String getColor() { return null; }
		public void setColor(String color) { }
		public String getSize() { return null; }
		public void setSize(String size) { }
		/**
		 * count has only a getter, so its descriptor has no write method.
		 */
		public int getCount() { return 3; }
		public Object getAmount() { return null; }
		public String getNote() { return null; }
		public String getSecret() { return null; }
	}

	public static class ItemBeanInfo extends SimpleBeanInfo {
		public PropertyDescriptor[] getPropertyDescriptors() {
			try {
				PropertyDescriptor title = new PropertyDescriptor("title", Item.class);
				// The descriptor holds icm:title, while the test reads the English display name
				// back as Title.
				title.setDisplayName("icm:title");
				PropertyDescriptor id = new PropertyDescriptor("id", Item.class);
				id.setValue("ibm-ws-studio-primary-key", Boolean.TRUE);
				// id's where-clause flag is Boolean FALSE, while color's is the string "yes"; the
				// test finds neither property queryable.
				id.setValue("ibmwcp.isSupportedInWhereClause", Boolean.FALSE);
				PropertyDescriptor color = new PropertyDescriptor("color", Item.class);
				// enumerationValues holds triples of label, value and code string, so this gives
				// Red for r and Blue for b. The test expects a map from value to label.
				color.setValue("enumerationValues", new Object[] { "Red", "r", "", "Blue", "b", "" });
				color.setValue("ibmwcp.isSupportedInWhereClause", "yes");
				PropertyDescriptor size = new PropertyDescriptor("size", Item.class);
				size.setValue("enumerationValues", new Object[] { "Small", "s", "" });
				// size also has allowed values, but with this flag the test finds it directly
				// editable, unlike color.
				size.setValue("ibmpzn.forceDirectEdit", "TRUE");
				PropertyDescriptor amount = new PropertyDescriptor("amount", Item.class, "getAmount", null);
				// amount's getter returns Object, and the authoring type names the type reported
				// instead.
				amount.setValue("ibmpzn.authoringPropertyType", "java.math.BigDecimal");
				PropertyDescriptor note = new PropertyDescriptor("note", Item.class, "getNote", null);
				// A type name that cannot be loaded leaves the getter's String type in place.
				note.setValue("ibmpzn.authoringPropertyType", "no.such.Type");
				PropertyDescriptor secret = new PropertyDescriptor("secret", Item.class, "getSecret", null);
				// A hidden descriptor is left out of the properties.
				secret.setHidden(true);
				return new PropertyDescriptor[] { title, id, color, size,
					new PropertyDescriptor("count", Item.class, "getCount", null), amount, note, secret };
			} catch (IntrospectionException e) {
				// getPropertyDescriptors cannot throw a checked exception, so a failure is
				// rethrown unchecked.
				throw new IllegalStateException(e);
			}
		}
	}

	private Map<String, IProperty> _properties = new HashMap<String, IProperty>();

	@Before
	public void setUp() {
		TestRepository.reset();
		// Properties are keyed by their plain name, and property() then casts the looked-up entry
		// to BeanInfoProperty.
		for (IProperty property : VocabularyContextManager.getProperties(Item.class.getName(), "/items", new Properties(),
			TestRepository.open(TestRepository.ALICE)))
			_properties.put(property.getName(), property);
	}

	private BeanInfoProperty property(String name) {
		return (BeanInfoProperty) _properties.get(name);
	}

	@Test
	public void describesTheBeanPropertyFromItsDescriptor() throws Exception {
		assertEquals(7, _properties.size()); // neither the hidden "secret" nor "class"
		// Built directly with the prefix Item, the name becomes Item.title; the properties from
		// setUp carry no prefix.
		assertEquals("Item.title", new BeanInfoProperty(new PropertyDescriptor("title", Item.class), "Item").getName());
		assertEquals("Title", property("title").getDisplayName(Locale.ENGLISH));

		assertEquals("java.lang.String", property("title").getType().getTypeName());
		assertEquals("java.math.BigDecimal", property("amount").getType().getTypeName());
		assertEquals("java.lang.String", property("note").getType().getTypeName());

		Map<Object, Object> colors = new HashMap<Object, Object>();
		colors.put("r", "Red");
		colors.put("b", "Blue");
		assertEquals(colors, property("color").getAllowedValues(Locale.ENGLISH));

		assertTrue(property("title").isPropertyQueryable());
		assertFalse(property("id").isPropertyQueryable());
		// title, with no where-clause flag, is queryable, while the FALSE on id and the string on
		// color both give not queryable.
		assertFalse(property("color").isPropertyQueryable());

		assertFalse(property("title").isReadOnly());
		assertTrue(property("id").isReadOnly());
		// count is read-only because it has no setter.
		assertTrue(property("count").isReadOnly());

		assertTrue(property("title").isDirectEditAllowed());
		// A property with allowed values is not directly editable unless forceDirectEdit is set,
		// as size shows.
		assertFalse(property("color").isDirectEditAllowed());
		assertTrue(property("size").isDirectEditAllowed());
	}

	@Test
	public void readsAndWritesTheBeanValue() {
		Item item = new Item();
		// The picker setter writes through setTitle.
		property("title").setPickerValue(item, "Spring");
		assertEquals("Spring", item.getTitle());
		assertEquals("Spring", property("title").getValue(item));
		assertEquals(3, property("count").getPickerValue(item));
		property("count").setValue(item, 4);
		// count has no setter, so setValue leaves the bean's 3 in place.
		assertEquals(3, property("count").getValue(item));
		// A bean of another class yields null.
		assertNull(property("title").getValue("not an item"));
	}
}
