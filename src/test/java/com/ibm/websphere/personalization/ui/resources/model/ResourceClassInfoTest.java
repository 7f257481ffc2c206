/*
 * Tests two kinds of IResourceClassInfo: ApplicationObjectInfo, built from a context name, and
 * ResourceCollectionInfo, built from a collection path. Both list the bean properties of Customer
 * through their vocabulary provider. Their display name comes from the class, the collection path
 * or NAME metadata.
 */
package com.ibm.websphere.personalization.ui.resources.model;

import static org.junit.Assert.*;

import com.ibm.websphere.personalization.TestRepository;
import com.ibm.websphere.personalization.ui.PznContext;
import com.ibm.websphere.personalization.vocabulary.model.IProperty;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Properties;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;

public class ResourceClassInfoTest {
	/** A resource class with two bean properties. */
	public static class Customer {
		public int getAge() {
			return 0;
		}

		public String getName() {
			return null;
		}

		public void setName(String name) {
		}
	}

	private static final String CUSTOMER = Customer.class.getName();

	private PznContext _context;

	@Before
	public void setUp() {
		TestRepository.reset();
		_context = TestRepository.open(TestRepository.ALICE);
	}

	/**
	 * Gathers the names the vocabulary provider reports into a sorted set, so order does not
	 * matter.
	 */
	private TreeSet propertyNames(IResourceClassInfo info) {
		TreeSet names = new TreeSet();
		IProperty[] properties = info.getVocabularyProvider().getProperties(_context);
		for (int i = 0; i < properties.length; i++)
			names.add(properties[i].getName());
		return names;
	}

	@Test
	public void applicationObjectInfo() {
		ApplicationObjectInfo info = new ApplicationObjectInfo("cart", Locale.ENGLISH, _context);
		// "cart" becomes the context id "pzn.ss.cart", and CURRENT metadata is set to true.
		assertEquals("pzn.ss.cart", info.getPznContextId());
		assertEquals(Boolean.TRUE, info.getMetadata(IResourceClassInfo.CURRENT));

		info.setApplicationObjectClass(CUSTOMER);
		assertEquals(CUSTOMER, info.getResourceName());
		// The simple name keeps the "$" of the nested class. It is the display name until a
		// collection name is set.
		assertEquals("ResourceClassInfoTest$Customer", info.getResourceSimpleName());
		assertEquals("ResourceClassInfoTest$Customer", info.getDisplayName());
		info.setResourceCollectionName("/shop/carts");
		// The display name is the last segment of the collection name, "carts", until NAME
		// metadata is set, and NAME then wins.
		assertEquals("carts", info.getDisplayName());
		info.setMetadata(IResourceClassInfo.NAME, "Shopping cart");
		assertEquals("Shopping cart", info.getDisplayName());

		assertEquals(new TreeSet(Arrays.asList("age", "name")), propertyNames(info));
	}

	@Test
	public void resourceCollectionInfo() {
		Properties config = new Properties();
		ResourceCollectionInfo info = new ResourceCollectionInfo(CUSTOMER, "/.personalization/collections/customers", config, null,
				Locale.ENGLISH, _context);
		// A collection info has no context id, and its display name is the last segment of its
		// path.
		assertNull(info.getPznContextId());
		assertEquals("customers", info.getDisplayName());

		assertFalse(info.isCmType());
		info.setResourceCollectionIsCmType("ibmcontent:document");
		assertTrue(info.isCmType());
		assertEquals("ibmcontent:document", info.getResourceCollectionCmType());
		// A blank CM type clears it: isCmType turns false and the type reads null.
		info.setResourceCollectionIsCmType("  ");
		assertFalse(info.isCmType());
		assertNull(info.getResourceCollectionCmType());

		info.setMetadata(IResourceClassInfo.CATEGORY, "shop");
		assertEquals(Arrays.asList(IResourceClassInfo.CATEGORY), Collections.list(info.getMetadataKeys()));
		// Setting metadata to null removes its key, leaving no keys at all.
		info.setMetadata(IResourceClassInfo.CATEGORY, null);
		assertFalse(info.getMetadataKeys().hasMoreElements());

		assertEquals(new TreeSet(Arrays.asList("age", "name")), propertyNames(info));
	}
}
