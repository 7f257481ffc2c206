/*
 * Tests ResourceCollectionManager, which creates, validates, saves, locates, moves and lists
 * ResourceCollection artifacts kept under FOLDER. setUp makes "/.personalization" and FOLDER with
 * an untyped PznAuthoringRepositoryManager, so every save has an existing parent. save() fills in
 * each field a valid collection needs before saving it. paths() turns the results into names
 * relative to FOLDER, so that lists and their order can be compared.
 */
package com.ibm.websphere.personalization.ui.managers;

import static org.junit.Assert.*;

import com.ibm.websphere.personalization.TestRepository;
import com.ibm.websphere.personalization.resources.cm.CmResource;
import com.ibm.websphere.personalization.ui.PersonalizationAuthoringException;
import com.ibm.websphere.personalization.ui.PznContext;
import com.ibm.websphere.personalization.ui.PznUiConstants;
import com.ibm.websphere.personalization.ui.resources.model.ResourceCollection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class ResourceCollectionManagerTest {
	private static final String FOLDER = "/.personalization/collections";

	/**
	 * JUnit makes a new test instance for each test, so each test gets its own manager.
	 */
	private final ResourceCollectionManager _manager = new ResourceCollectionManager();
	private PznContext _context;

	@Before
	public void setUp() throws Exception {
		TestRepository.reset();
		_context = TestRepository.open(TestRepository.ALICE);
		PznAuthoringRepositoryManager folders = new PznAuthoringRepositoryManager(_context, null);
		folders.add(new CmResource("/.personalization"), _context.getRequestContext());
		folders.add(new CmResource(FOLDER), _context.getRequestContext());
	}

	/**
	 * The current resource key is stored only when it is given, so collections saved with null
	 * have none.
	 */
	private ResourceCollection save(String name, String resourceClass, String currentResourceKey) throws Exception {
		ResourceCollection collection = (ResourceCollection) _manager.createNewArtifact(_context);
		collection.setResourceParentPath(FOLDER);
		collection.setResourceName(name);
		collection.setResourceClassName(resourceClass);
		collection.setDomainClassName("a.Domain");
		collection.setManagerClassName("a.Manager");
		if (currentResourceKey != null)
			collection.put(ResourceCollection.PROP_CURRENT_RESOURCE_KEY, currentResourceKey);
		_manager.save(collection, _context);
		return collection;
	}

	private static List paths(List collections) {
		List paths = new ArrayList();
		for (Iterator i = collections.iterator(); i.hasNext();)
			paths.add(((ResourceCollection) i.next()).getResourcePath().substring(FOLDER.length() + 1));
		return paths;
	}

	/**
	 * Passes only if validate throws and the message key equals key.
	 */
	private void assertInvalid(String key, ResourceCollection collection) {
		try {
			_manager.validate(collection, _context);
			fail("no " + key);
		} catch (PersonalizationAuthoringException e) {
			assertEquals(key, e.getMessageKey());
		}
	}

	@Test
	public void createsACollectionWithTheDefaultNameAndEmptyClassNames() {
		ResourceCollection collection = (ResourceCollection) _manager.createNewArtifact(_context);
		assertEquals("NewCollection", collection.getResourceName());
		assertEquals("", collection.getResourceClassName());
		assertEquals("", collection.getDomainClassName());
		assertEquals("", collection.getManagerClassName());
		// A new collection has no current resource.
		assertFalse(collection.isCurrentResourceAvailable());
	}

	@Test
	public void validateNeedsANameThenNamesTheFirstMissingOrTooLongClassName() throws Exception {
		// 241 characters is one more than the 240 that the error message reports as the limit. The
		// 240-character substring passes that check.
		char[] chars = new char[241];
		Arrays.fill(chars, 'x');
		String tooLong = new String(chars);
		ResourceCollection collection = (ResourceCollection) _manager.createNewArtifact(_context);
		// A name made of a non-breaking space and a space counts as blank, which gives
		// ERR_NAME_REQUIRED.
		collection.setResourceName("\u00a0 ");
		assertInvalid("ERR_NAME_REQUIRED", collection);
		collection.setResourceName("list");
		// After the name, the checks stop at the first problem in this order: the resource class
		// (EJPVP1333E, or EJPVP1400E when too long), then the domain class (EJPVP1334E), then the
		// manager class (EJPVP1335E).
		assertInvalid("EJPVP1333E", collection);
		collection.setResourceClassName(tooLong);
		try {
			_manager.validate(collection, _context);
			fail("no EJPVP1400E");
		} catch (PersonalizationAuthoringException e) {
			assertEquals("EJPVP1400E", e.getMessageKey());
			assertTrue(e.getMessage(), e.getMessage().contains(" 240 "));
		}
		collection.setResourceClassName(tooLong.substring(1));
		assertInvalid("EJPVP1334E", collection);
		collection.setDomainClassName("a.Domain");
		assertInvalid("EJPVP1335E", collection);
		collection.setManagerClassName("a.Manager");
		_manager.validate(collection, _context);

		// A blank resource class is accepted once PROP_PREDEFINED_TYPE is set.
		collection.setResourceClassName(" ");
		collection.put(ResourceCollection.PROP_PREDEFINED_TYPE, "user");
		_manager.validate(collection, _context);
	}

	@Test
	public void savesLocatesAndMovesACollection() throws Exception {
		ResourceCollection saved = save("people", "a.Person", null);
		assertFalse(saved.isNew());
		ResourceCollection found = ResourceCollectionManager.locateByPath(FOLDER + "/people", _context);
		assertEquals("a.Person", found.getResourceClassName());
		assertNull(ResourceCollectionManager.locateByPath(FOLDER + "/nobody", _context));
		// locateByPath gives null both for a missing path and for the folder itself.
		assertNull(ResourceCollectionManager.locateByPath(FOLDER, _context));

		found.setManagerClassName("b.Manager");
		found.setResourceName("staff");
		// Saving after a rename moves the collection. The old path finds nothing, and the new path
		// has the changed manager class.
		_manager.save(found, _context);
		assertNull(ResourceCollectionManager.locateByPath(FOLDER + "/people", _context));
		assertEquals("b.Manager", _manager.findByPath(FOLDER + "/staff", _context).getManagerClassName());

		ResourceCollection invalid = (ResourceCollection) _manager.createNewArtifact(_context);
		invalid.setResourceParentPath(FOLDER);
		try {
			// save validates first and throws on the missing resource class. Nothing is stored
			// under the default name.
			_manager.save(invalid, _context);
			fail("an invalid collection was saved");
		} catch (PersonalizationAuthoringException e) {
			assertEquals("EJPVP1333E", e.getMessageKey());
		}
		assertNull(ResourceCollectionManager.locateByPath(FOLDER + "/NewCollection", _context));
	}

	@Test
	public void theDefaultCollectionIsThePathOfTheSettings() throws Exception {
		save("ibmpzn:wcmWebContentCollection", "a.Content", null);
		// The default collection is the one named ibmpzn:wcmWebContentCollection under FOLDER. The
		// overload without a context then returns that same instance.
		ResourceCollection collection = ResourceCollectionManager.getDefaultCollection(_context);
		assertEquals(FOLDER + "/ibmpzn:wcmWebContentCollection", collection.getResourcePath());
		assertEquals("a.Content", collection.getResourceClassName());
		assertSame(collection, ResourceCollectionManager.getDefaultCollection());
	}

	@Test
	public void listsAllCollectionsByClassAndWithACurrentResource() throws Exception {
		save("people", "a.Person", "pzn.user");
		save("quoted", "a.O'Brien", null);
		save("content", PznUiConstants.DEFAULT_CONTENT_SPOT_TYPE, " ");
		save("more", "a.Person", null);

		// Listings keep the order in which the collections were saved.
		assertEquals(Arrays.asList("people", "quoted", "content", "more"), paths(_manager.getAllCollections(_context)));
		assertEquals(Arrays.asList("people", "more"), paths(_manager.getAllCollectionsByClass("a.Person", _context)));
		// A class name with a quote in it is matched exactly.
		assertEquals(Arrays.asList("quoted"), paths(_manager.getAllCollectionsByClass("a.O'Brien", _context)));
		// Asking for the class " " returns the collection saved with DEFAULT_CONTENT_SPOT_TYPE.
		assertEquals(Arrays.asList("content"), paths(_manager.getAllCollectionsByClass(" ", _context)));
		// Only "people" has a non-blank current resource key. The blank key of "content" and the
		// missing keys of the others leave them out.
		assertEquals(Arrays.asList("people"), paths(_manager.getAllUserCollectionResources(_context)));
		List sorted = _manager.getAllCollections(_context);
		// Collections sort by their path, so the names come out alphabetically.
		Collections.sort(sorted);
		assertEquals(Arrays.asList("content", "more", "people", "quoted"), paths(sorted));
		ResourceCollection[] all = _manager.getAllResourceCollections(_context);
		assertEquals(Arrays.asList("people", "quoted", "content", "more"), paths(Arrays.asList(all)));
	}

	@Test
	public void aFailedQueryGivesEJPVP1336E() {
		// With the test context's workspace detached, a query through a context opened for another
		// user fails and is reported as EJPVP1336E.
		_context.detachWorkspace();
		try {
			_manager.getAllCollectionsByClass("a.Person", TestRepository.open("mallory"));
			fail("no EJPVP1336E");
		} catch (PersonalizationAuthoringException e) {
			assertEquals("EJPVP1336E", e.getMessageKey());
		}
	}
}
