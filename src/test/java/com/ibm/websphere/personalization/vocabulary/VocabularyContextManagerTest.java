/*
 * Exercises the static VocabularyContextManager calls that pick, cache and query vocabulary
 * providers for resource collections. The nested bean classes and providers stand in for resource
 * classes and custom providers. Collection properties, written as java.util.Properties text, name
 * a provider class, a parameters provider or evaluation types, and the manager loads and caches
 * what they name. Tests create collections either as repository nodes or as in-memory resources.
 * setUp resets the test repository and opens a context for a test user before each test, and
 * CountingCmProvider keeps static state that only the caching test reads.
 */
package com.ibm.websphere.personalization.vocabulary;

import static com.ibm.websphere.personalization.vocabulary.VocabularyContextManager.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.TestRepository;
import com.ibm.websphere.personalization.resources.cm.CmResource;
import com.ibm.websphere.personalization.ui.PznContext;
import com.ibm.websphere.personalization.ui.resources.model.ApplicationObject;
import com.ibm.websphere.personalization.ui.resources.model.ResourceCollection;
import com.ibm.websphere.personalization.vocabulary.model.CmVocabularyProvider;
import com.ibm.websphere.personalization.vocabulary.model.DefaultVocabularyProvider;
import com.ibm.websphere.personalization.vocabulary.model.ICollectionParametersVocabularyProvider;
import com.ibm.websphere.personalization.vocabulary.model.IProperty;
import com.ibm.websphere.personalization.vocabulary.model.IValueType;
import com.ibm.websphere.personalization.vocabulary.model.IVocabularyProvider;
import com.ibm.websphere.personalization.vocabulary.model.MenuGroupType;
import com.ibm.websphere.personalization.vocabulary.model.PropertyImpl;

import java.beans.BeanDescriptor;
import java.beans.SimpleBeanInfo;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.jcr.Node;
import javax.jcr.Workspace;

import org.junit.Before;
import org.junit.Test;

public class VocabularyContextManagerTest {
	/**
	 * A bean with the single property mail. It is the type of Person's manager and, having no
	 * collection, the class whose display names fall back to the name itself.
	 */
	public static class Contact {
		public String getMail() { return null; }
	}

	/** A resource class; its bean properties are cn and manager (manager.mail nested). */
	public static class Person {
		public String getCn() { return null; }
		public Contact getManager() { return null; }
	}

	/** A resource class whose BeanInfo names GroupProvider as its vocabulary provider. */
	public static class Profile {
		public String getUid() { return null; }
	}

	/**
	 * java.beans looks up a BeanInfo by the bean class name plus "BeanInfo", so this class
	 * describes Profile. Its descriptor attribute uses the same key that collection properties use
	 * to name a provider.
	 */
	public static class ProfileBeanInfo extends SimpleBeanInfo {
		public BeanDescriptor getBeanDescriptor() {
			BeanDescriptor descriptor = new BeanDescriptor(Profile.class);
			descriptor.setValue("ibmpzn.vocabularyProvider", GroupProvider.class.getName());
			return descriptor;
		}
	}

	/** One menu group "contact": mail, and a nested group holding sn. */
	public static class GroupProvider extends DefaultVocabularyProvider {
		public IProperty[] getProperties(PznContext context) {
			// The top level is the one group contact, so callers listing top-level names see only
			// "contact". mail and the nested sn sit inside it.
			return new IProperty[] { group("contact", new PropertyImpl("mail"), group("names", new PropertyImpl("sn"))) };
		}
	}

	/** Offers one parameter property named by the collection property test.param. */
	public static class ParamsProvider implements ICollectionParametersVocabularyProvider {
		private Properties _props;
		/**
		 * init receives the collection's parsed properties and must run before getProperties,
		 * which reads test.param from them.
		 */
		public void init(Properties collectionProperties) { _props = collectionProperties; }
		public IProperty[] getProperties(PznContext context) {
			return new IProperty[] { new PropertyImpl(_props.getProperty("test.param")) };
		}
	}

	/** Counts its fetches; its cache key is settable. */
	public static class CountingCmProvider extends CmVocabularyProvider {
		/**
		 * Both fields are static so the test can read and change them on whatever instance the
		 * manager creates; the caching test expects fetches to start at zero.
		 */
		static int fetches;
		static String key = "a";
		/**
		 * The returned key takes part in the cache lookup, so changing key makes the next call
		 * fetch for the new key.
		 */
		public String getCacheKey() { return key; }
		public IProperty[] getProperties(PznContext context) {
			fetches++;
			return new IProperty[0];
		}
	}

	private PznContext _context;
	private Workspace _workspace;

	@Before
	public void setUp() throws Exception {
		TestRepository.reset();
		_context = TestRepository.open(TestRepository.ALICE);
		// Nodes in the tests are created through this workspace of the opened context.
		_workspace = _context.getWorkspace();
	}

	/**
	 * Wraps the members in a property whose type is a MenuGroupType named after the property, so
	 * it appears as a group of properties. Each getType call builds a new type.
	 */
	static IProperty group(String name, final IProperty... members) {
		return new PropertyImpl(name) {
			public IValueType getType() {
				return new MenuGroupType(getName(), members);
			}
		};
	}

	static Properties props(String text) throws Exception {
		Properties props = new Properties();
		// Properties.load reads the stream as ISO 8859-1, so the text is encoded the same way and
		// escapes such as a backslash before a colon stay intact.
		props.load(new ByteArrayInputStream(text.getBytes("ISO-8859-1")));
		return props;
	}

	private void collection(String name, Class resourceClass, String properties) throws Exception {
		// The node goes directly under the root, so collection "people" is found at path /people.
		Node node = _workspace.getNodeByAbsPath("/").addNode(name, ResourceCollection.NODE_TYPE);
		node.setProperty(ResourceCollection.PROP_RESOURCE_CLASS, resourceClass.getName());
		if (properties != null)
			node.setProperty("ibmpersonalization:collectionProperties", new ByteArrayInputStream(properties.getBytes("ISO-8859-1")));
		node.save();
	}

	private static List<String> names(IProperty[] properties) {
		List<String> names = new ArrayList<String>();
		for (IProperty property : properties)
			names.add(property.getName());
		return names;
	}

	@Test
	public void cachingProviderFetchesOncePerRequestAndCacheKey() throws Exception {
		IVocabularyProvider provider = createVocabularyProvider("/c", Person.class.getName(),
			props("ibmpzn.vocabularyProvider=" + CountingCmProvider.class.getName()), _context.getRequestContext());
		// Two calls in the same request with key a make one fetch.
		provider.getProperties(_context);
		provider.getProperties(_context);
		assertEquals(1, CountingCmProvider.fetches);
		CountingCmProvider.key = "b";
		// Key b is not cached yet, so this fetches (2). Switching back to a reuses the earlier
		// result, so the count stays at 2.
		provider.getProperties(_context);
		CountingCmProvider.key = "a";
		provider.getProperties(_context);
		assertEquals(2, CountingCmProvider.fetches);
		// A newly opened context brings a new request, so the same key fetches again (3).
		provider.getProperties(TestRepository.open(TestRepository.ALICE));
		assertEquals(3, CountingCmProvider.fetches);
	}

	@Test
	public void objectIsIncludedUnlessACategoryLiesUnderTheCurrentOne() throws Exception {
		// Categories live under /contentRoot/icm:taxonomy: sports with its child football, and
		// news. The collections refer to them by node UUID.
		Node taxonomy = _workspace.getNodeByAbsPath("/").addNode("contentRoot", "nt:default").addNode("icm:taxonomy", "nt:default");
		String football = taxonomy.addNode("ibmpersonalization:sports", "nt:default").addNode("football", "nt:default").getUUID();
		String news = taxonomy.addNode("ibmpersonalization:news", "nt:default").getUUID();
		taxonomy.save();
		ResourceCollection inSports = new ResourceCollection("/inSports", _context);
		inSports.getResource().put("icm:categories", football);
		ResourceCollection inNews = new ResourceCollection("/inNews", _context);
		// The unknown UUID next to news must not break the check.
		inNews.getResource().put("icm:categories", new String[] { news, "no-such-uuid" });
		ApplicationObject request = new ApplicationObject("/ibmpersonalization:aoRequest", _context);
		request.getResource().put("icm:categories", new String[] { football });
		ApplicationObject session = new ApplicationObject("/ibmpersonalization:aoSession", _context);
		session.getResource().put("icm:categories", new String[] { football });
		// The checks run on a request for a second test user.
		RequestContext req = TestRepository.request(TestRepository.BOB);

		assertTrue(objectIsIncluded(inSports, req));
		setCurrentContext("sports", req);
		// The context is given as "sports" while the node is named ibmpersonalization:sports.
		// inSports, whose football lies under it, is now left out, while inNews stays included.
		assertFalse(objectIsIncluded(inSports, req));
		assertTrue(objectIsIncluded(inNews, req));
		// The request and session application objects stay included even though they carry
		// football.
		assertTrue(objectIsIncluded(request, req));
		assertTrue(objectIsIncluded(session, req));
		// A context naming no category, or a null context, includes everything again.
		setCurrentContext("ibmpersonalization:missing", req);
		assertTrue(objectIsIncluded(inSports, req));
		setCurrentContext(null, req);
		assertTrue(objectIsIncluded(inSports, req));
	}

	@Test
	public void propertyDisplayNameByCollectionAndResourceClass() throws Exception {
		// /people offers the parameter property givenName through ParamsProvider, and /groups uses
		// GroupProvider.
		collection("people", Person.class, "ibmpzn.collectionParametersVocabularyProvider=" + ParamsProvider.class.getName()
			+ "\ntest.param=givenName");
		collection("groups", Person.class, "ibmpzn.vocabularyProvider=" + GroupProvider.class.getName());

		assertEquals("Full name", getPropertyDisplayName("/people", "cn", _context));
		// For a dotted name only the last segment is translated; the manager. prefix stays as
		// written.
		assertEquals("manager.E-mail address", getPropertyDisplayName("/people", "manager.mail", _context));
		assertEquals("Given name", getPropertyDisplayName("/people", "givenName", _context));
		// A name no provider knows comes back unchanged.
		assertEquals("zz", getPropertyDisplayName("/people", "zz", _context));
		assertEquals("E-mail address", getPropertyDisplayName("/groups", "mail", _context));
		// sn sits in a group nested inside contact, so the lookup descends into nested groups.
		assertEquals("Last name", getPropertyDisplayName("/groups", "sn", _context));
		// by resource class: the first collection of the class (/people), else the name itself
		assertEquals("Given name", getPropertyDisplayNameFromResourceClass(Person.class.getName(), "givenName", _context));
		assertEquals("mail", getPropertyDisplayNameFromResourceClass(Contact.class.getName(), "mail", _context));

		_workspace.getNodeByAbsPath("/people").remove();
		// The node is gone, but the same context still answers from its cache, while a newly
		// opened context gets null.
		assertEquals("Full name", getPropertyDisplayName("/people", "cn", _context));
		assertNull(getPropertyDisplayName("/people", "cn", TestRepository.open(TestRepository.ALICE)));
		// An empty or a null collection path is rejected with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> getPropertyDisplayName("", "cn", _context));
		assertThrows(IllegalArgumentException.class, () -> getPropertyDisplayName(null, "cn", _context));
	}

	@Test
	public void evaluationPropertyTypeRegisteredByTheCollectionWins() throws Exception {
		createVocabularyProvider("/docs", Contact.class.getName(),
			props("ibmpzn.evaluationType.icm\\:categories=Custom-Category\nibmpzn.evaluationType.blank= \n"
				+ "ibmpzn.uiType.com.example.Money=TYPE_FLOAT"), _context.getRequestContext());

		assertEquals("Custom-Category", getEvaluationPropertyType("icm:categories", null, Contact.class.getName()));
		// The registered type is found both by resource class and by the collection path /docs.
		assertEquals("Custom-Category", getEvaluationPropertyType("icm:categories", null, "/docs"));
		// The empty registration for blank falls back to the given default Tpl.
		assertEquals("Tpl", getEvaluationPropertyType("blank", "Tpl", "/docs"));
		// Without a registration the category type depends on the path: CmResource-Category for
		// /other, and PdmResource-Category for a path ending in ibmpzn:dmDocumentCollection.
		assertEquals("CmResource-Category", getEvaluationPropertyType("icm:categories", null, "/other"));
		assertEquals("PdmResource-Category", getEvaluationPropertyType("icm:categories", null, "/x/ibmpzn:dmDocumentCollection"));
		// An unregistered property with an empty default yields null.
		assertNull(getEvaluationPropertyType("title", "", "/docs"));
		assertEquals("TYPE_FLOAT", EvaluationTypeManager.getUiType("com.example.Money"));
		assertNull(EvaluationTypeManager.getUiType("com.example.Other"));
	}

	@Test
	public void getPropertiesGivesTheBeanPropertiesOfTheCollectionClass() throws Exception {
		IProperty[] properties = getProperties(Person.class.getName(), "/people", new Properties(), _context);
		// Only top-level bean properties appear, in this order: neither manager.mail nor class is
		// listed.
		assertEquals(asList("cn", "manager"), names(properties));
		// A second call with the same class and path returns the same array instance.
		assertSame(properties, getProperties(Person.class.getName(), "/people", new Properties(), _context));
	}

	@Test
	public void createVocabularyProviderChoosesAndCachesTheProvider() throws Exception {
		RequestContext req = _context.getRequestContext();
		String group = "ibmpzn.vocabularyProvider=" + GroupProvider.class.getName();
		IVocabularyProvider byCollection = createVocabularyProvider("/a", Person.class.getName(), props(group), req);
		// The provider named in the collection properties is used, so the one contact group is
		// listed.
		assertEquals(asList("contact"), names(byCollection.getProperties(_context)));
		// A later call for the same path without properties returns the cached provider.
		assertSame(byCollection, createVocabularyProvider("/a", Person.class.getName(), null, req));

		assertEquals(asList("contact"), names(createVocabularyProvider("/a", Profile.class.getName(), null, req).getProperties(_context)));
		// An explicit DefaultVocabularyProvider lists Profile's own bean property uid.
		assertEquals(asList("uid"), names(createVocabularyProvider("/b", Profile.class.getName(),
			props("ibmpzn.vocabularyProvider=" + DefaultVocabularyProvider.class.getName()), req).getProperties(_context)));
		// A provider class that cannot be loaded falls back to Person's bean properties.
		assertEquals(asList("cn", "manager"), names(createVocabularyProvider("/c",
			Person.class.getName(), props("ibmpzn.vocabularyProvider=no.such.Provider"), req).getProperties(_context)));
	}

	@Test
	public void collectionPropertiesAndParametersProvider() throws Exception {
		CmResource collection = new CmResource("/people");
		collection.put(ResourceCollection.PROP_RESOURCE_CLASS, Person.class.getName());
		// A collection without the collectionProperties property yields empty properties and no
		// parameters provider.
		assertTrue(getCollectionProperties(collection).isEmpty());
		assertNull(createCollectionParametersVocabularyProvider(collection));
		// The properties are stored as raw bytes in the same encoding that props() uses.
		collection.put("ibmpersonalization:collectionProperties", ("ibmpzn.collectionParametersVocabularyProvider="
			+ ParamsProvider.class.getName() + "\ntest.param=givenName").getBytes("ISO-8859-1"));
		assertEquals("givenName", getCollectionProperties(collection).getProperty("test.param"));
		// The provider is created, handed these properties through init, and reads test.param from
		// them.
		assertEquals(asList("givenName"),
			names(createCollectionParametersVocabularyProvider(collection).getProperties(_context)));
	}
}
