/*
 * Checks that CmVocabularyProvider adds the properties of a content node type to the bean
 * properties of a resource class. The provider is chosen through the ibmpzn.vocabularyProvider
 * setting. setUp registers the node type test:article in a freshly reset in-memory repository and
 * opens a context for user ALICE. Each test then asks VocabularyContextManager for the property
 * list of Article through properties(), which passes the node type name as pzn/cmNodeType. The
 * expected lists fix the order: bean properties first, then the node type's properties, then
 * icm:textSearch.
 */
package com.ibm.websphere.personalization.vocabulary.model;

import static com.ibm.icm.jcr.MemoryRepository.propertyDef;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.icm.jcr.MemoryRepository;
import com.ibm.websphere.personalization.TestRepository;
import com.ibm.websphere.personalization.ui.PznContext;
import com.ibm.websphere.personalization.vocabulary.VocabularyContextManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.jcr.PropertyType;

import org.junit.Before;
import org.junit.Test;

public class CmVocabularyProviderTest {
	/** A resource class with one bean property. */
	public static class Article {
		/**
		 * A getter with no setter, so mail is expected first and read-only in both tests.
		 */
		public String getMail() { return null; }
	}

	private PznContext _context;

	@Before
	public void setUp() {
		MemoryRepository repository = TestRepository.reset();
		// propertyDef takes read-only, then multiple. So icm:created (true, false) is expected
		// back as ro, and icm:categories (false, true) as a String that can't be sorted on.
		repository.addNodeType("test:article",
			propertyDef("jcr:uuid", PropertyType.STRING, true, false),
			propertyDef("icm:title", PropertyType.STRING, false, false),
			propertyDef("icm:description", PropertyType.STRING, false, false),
			propertyDef("test:internal", PropertyType.STRING, false, false),
			propertyDef("icm:categories", PropertyType.NAME, false, true),
			propertyDef("icm:created", PropertyType.DATE, true, false),
			propertyDef("icm:creator", PropertyType.STRING, false, false),
			propertyDef("ibmcontentwcm:authoringTemplateUuid", PropertyType.REFERENCE, false, false));
		// as if cm.property.hide also listed icm:description (the configured names have no display name)
		CmVocabularyProvider.HIDDEN_PROPERTIES.add("icm:description");
		_context = TestRepository.open(TestRepository.ALICE);
	}

	private IProperty[] properties(String collection, String nodeType) {
		Properties props = new Properties();
		props.setProperty("ibmpzn.vocabularyProvider", CmVocabularyProvider.class.getName());
		props.setProperty("pzn/cmNodeType", nodeType);
		// The node type reaches the provider only through the pzn/cmNodeType setting, and the
		// resource class only by its name.
		return VocabularyContextManager.getProperties(Article.class.getName(), collection, props, _context);
	}

	private static String describe(IProperty p) {
		// Gives one line per property, such as "icm:created java.util.Date ro", so a single list
		// comparison checks name, type, read-only and sortable together.
		return p.getName() + " " + p.getType().getTypeName() + (p.isReadOnly() ? " ro" : "") + (p.isAllowedInSort() ? "" : " nosort");
	}

	@Test
	public void addsTheNodeTypesPropertiesAndTextSearch() {
		IProperty[] properties = properties("/articles", "test:article");
		List<String> described = new ArrayList<String>();
		for (IProperty property : properties)
			described.add(describe(property));
		// Of the eight definitions, jcr:uuid, icm:description (hidden in setUp) and test:internal
		// are expected to be left out. DATE maps to Date, REFERENCE to NodeReference and
		// icm:creator to Person.
		assertEquals(Arrays.asList("mail java.lang.String ro",
			"icm:title java.lang.String",
			"icm:categories java.lang.String nosort",
			"icm:created java.util.Date ro",
			"icm:creator com.ibm.websphere.personalization.ui.beanmr.Person",
			"ibmcontentwcm:authoringTemplateUuid com.ibm.websphere.personalization.ui.beanmr.NodeReference",
			"icm:textSearch java.lang.String nosort"), described);
		// Indexes follow the list above: 5 is the authoring template reference and 6 the added
		// text search.
		assertEquals("Authoring template", properties[5].getDisplayName(Locale.ENGLISH));
		assertEquals("Text search", properties[6].getDisplayName(Locale.ENGLISH));
		// Properties taken from the node type are dynamic, and icm:title is also implied, while
		// the bean property mail at index 0 is not dynamic.
		assertTrue(properties[1].isDynamic() && properties[1].isImplied() && properties[6].isDynamic());
		assertFalse(properties[0].isDynamic());
	}

	@Test
	public void anUnknownNodeTypeKeepsTheClassProperties() {
		// A node type that setUp never registered raises no error; only the bean property remains.
		IProperty[] properties = properties("/unknown", "test:none");
		assertEquals(1, properties.length);
		assertEquals("mail", properties[0].getName());
	}
}
