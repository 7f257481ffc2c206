/*
 * Tests PznDynamicPropertiesManager, which keeps property descriptors as child nodes of a holder.
 * The holder is the config node "/.personalization" when it is null, and a path such as "/holder"
 * when it is named. The static add and remove calls write and commit descriptors. A manager built
 * for a holder finds descriptors by property name and lists them, reusing a listing while the
 * RequestContext stays the same. A failed add is rolled back and reported as AddResourceException,
 * and a bad holder or a missing name is reported with a message key.
 */
package com.ibm.websphere.personalization.ui.managers;

import static org.junit.Assert.*;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.TestRepository;
import com.ibm.websphere.personalization.resources.AddResourceException;
import com.ibm.websphere.personalization.resources.DuplicateResourceException;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.resources.cm.CmResource;
import com.ibm.websphere.personalization.resources.cm.CmResourceManager;
import com.ibm.websphere.personalization.resources.cm.ParentResourceNotFoundException;
import com.ibm.websphere.personalization.ui.PersonalizationAuthoringException;
import com.ibm.websphere.personalization.ui.PznContext;
import com.ibm.websphere.personalization.ui.resources.model.DynamicProperty;
import com.ibm.websphere.personalization.util.PznRequestDataManager;
import com.ibm.websphere.personalization.vocabulary.model.PropertyImpl;

import java.util.Enumeration;

import javax.jcr.Workspace;

import org.junit.Before;
import org.junit.Test;

public class PznDynamicPropertiesManagerTest {
	private PznContext _context;

	@Before
	public void setUp() {
		TestRepository.reset();
		_context = TestRepository.open(TestRepository.ALICE);
	}

	/**
	 * Every descriptor here has the type Integer, which is stored as "java.lang.Integer".
	 */
	private static PropertyImpl property(String name, String displayName) {
		PropertyImpl property = new PropertyImpl(name, Integer.class);
		property.setDisplayName(displayName);
		return property;
	}

	/**
	 * Counts by advancing the enumeration to its end without looking at the elements.
	 */
	private static int count(Enumeration resources) {
		int count = 0;
		for (; resources.hasMoreElements(); resources.nextElement())
			count++;
		return count;
	}

	@Test
	public void addsUpdatesFindsAndRemovesOnTheConfigNode() throws Exception {
		PznDynamicPropertiesManager.addDynamicPropertyDescriptor(null, property("age", "Age"), _context);
		PznDynamicPropertiesManager.addDynamicPropertyDescriptor(null, property("size", "Size"), _context);
		// Adding "age" again replaces the first descriptor: the display name becomes "Years", and
		// only two descriptors remain.
		PznDynamicPropertiesManager.addDynamicPropertyDescriptor(null, property("age", "Years"), _context);
		// the adds were committed: discarding unsaved changes keeps them
		_context.getWorkspace().getNodeByAbsPath("/").refresh(false);

		PznDynamicPropertiesManager manager = new PznDynamicPropertiesManager(_context, null);
		Resource age = manager.findByPropertyName("age", _context.getRequestContext());
		assertTrue(age.getId(), age.getId().startsWith("/.personalization/"));
		assertEquals("Years", age.get("ibmpersonalization:propertyDisplayName"));
		assertEquals("java.lang.Integer", age.get("ibmpersonalization:propertyType"));
		// A new request for ALICE lists both descriptors under the config node.
		assertEquals(2, count(manager.findAllResources("config", TestRepository.request(TestRepository.ALICE))));
		assertNull(manager.findByPropertyName("weight", _context.getRequestContext()));

		PznDynamicPropertiesManager.removeDynamicPropertyDescriptor(null, "age", _context);
		assertNull(manager.findByPropertyName("age", _context.getRequestContext()));
		assertNotNull(manager.findByPropertyName("size", _context.getRequestContext()));
		try {
			// Removing "age" a second time fails with EJPVP1339E, and the message names the
			// property.
			PznDynamicPropertiesManager.removeDynamicPropertyDescriptor(null, "age", _context);
			fail("no EJPVP1339E");
		} catch (PersonalizationAuthoringException e) {
			assertEquals("EJPVP1339E", e.getMessageKey());
			assertTrue(e.getMessage(), e.getMessage().contains(" age "));
		}
	}

	@Test
	public void aHolderPathKeepsItsOwnPropertiesCachedPerRequest() throws Exception {
		PznAuthoringRepositoryManager repository = new PznAuthoringRepositoryManager(_context, null);
		repository.add(new CmResource("/holder"), _context.getRequestContext());
		// a child without a property name, before the properties
		repository.add(new CmResource("/holder/other"), _context.getRequestContext());
		PznDynamicPropertiesManager.addDynamicPropertyDescriptor("holder", property("age", "Age"), _context);
		PznDynamicPropertiesManager manager = new PznDynamicPropertiesManager(_context, "holder");
		RequestContext request = TestRepository.request(TestRepository.ALICE);
		// Only one descriptor is counted, so "/holder/other", which has no property name, is
		// skipped.
		assertEquals(1, count(manager.findAllResources("holder", request)));

		PznDynamicPropertiesManager.addDynamicPropertyDescriptor("holder", property("size", "Size"), _context);
		// The same request reuses its earlier listing and still counts 1 after the second add. A
		// new request sees 2.
		assertEquals(1, count(manager.findAllResources("holder", request)));
		assertEquals(2, count(manager.findAllResources("holder", TestRepository.request(TestRepository.ALICE))));
		assertTrue(manager.findByPropertyName("size", request).getId().startsWith("/holder/"));
		// A manager for the config node does not see descriptors kept under "/holder".
		assertNull(new PznDynamicPropertiesManager(_context, null).findByPropertyName("size", request));
	}

	@Test
	public void aFailedAddIsRolledBackAndReportedWithTheDisplayName() throws Exception {
		// Runs the same failing add twice, once with a runtime exception and once with a checked
		// AddResourceException.
		for (final Exception failure : new Exception[] { new IllegalStateException("connection lost"), new AddResourceException("disk full") }) {
			// addNode first calls super, so the descriptor node really is written before the
			// failure is thrown.
			PznDynamicPropertiesManager failing = new PznDynamicPropertiesManager(_context, null) {
				protected void addNode(Workspace workspace, CmResource resource, RequestContext context)
					throws AddResourceException, DuplicateResourceException, ParentResourceNotFoundException {
					super.addNode(workspace, resource, context);
					if (failure instanceof AddResourceException)
						throw (AddResourceException) failure;
					throw (RuntimeException) failure;
				}
			};
			DynamicProperty property = new DynamicProperty(_context);
			property.setPropertyName("age");
			try {
				// Both kinds of failure reach the caller as AddResourceException.
				failing.addProperty(property, _context.getRequestContext());
				fail("the add did not fail");
			} catch (AddResourceException expected) {
			}
			// No TRANSACTION_OPEN marker is left in the thread's data, and "/.personalization" has
			// no children, so the node written before the failure was discarded.
			assertNull(PznRequestDataManager.getLocalThreadData().get(CmResourceManager.TRANSACTION_OPEN));
			assertFalse(failure.getMessage(), _context.getWorkspace().getNodeByAbsPath("/.personalization").getNodes().hasNext());
		}

		try {
			// Holder "missing" does not exist, so the add fails with EJPVP1338E. The message
			// quotes the display name "Age", not the property name.
			PznDynamicPropertiesManager.addDynamicPropertyDescriptor("missing", property("age", "Age"), _context);
			fail("no EJPVP1338E");
		} catch (PersonalizationAuthoringException e) {
			assertEquals("EJPVP1338E", e.getMessageKey());
			assertTrue(e.getMessage(), e.getMessage().contains(" Age "));
		}
	}
}
