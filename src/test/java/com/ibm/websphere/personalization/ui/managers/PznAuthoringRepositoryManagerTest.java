package com.ibm.websphere.personalization.ui.managers;

import static com.ibm.websphere.personalization.TestRepository.ALICE;
import static com.ibm.websphere.personalization.TestRepository.BOB;
import static com.ibm.websphere.personalization.TestRepository.open;
import static com.ibm.websphere.personalization.TestRepository.request;
import static com.ibm.websphere.personalization.TestRepository.session;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.icm.jcr.MemoryRepository;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.TestRepository;
import com.ibm.websphere.personalization.resources.DuplicateResourceException;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.resources.ResourceUpdateException;
import com.ibm.websphere.personalization.resources.cm.CmResource;
import com.ibm.websphere.personalization.resources.cm.ParentResourceNotFoundException;
import com.ibm.websphere.personalization.resources.cm.ResourceAlreadyExistsException;
import com.ibm.websphere.personalization.ui.LockException;
import com.ibm.websphere.personalization.ui.PznContext;
import com.ibm.websphere.personalization.ui.utils.PznUtility;
import com.ibm.websphere.personalization.ui.utils.Transaction;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;

import javax.jcr.Node;
import javax.jcr.Workspace;
import javax.servlet.http.HttpSession;

import org.junit.Before;
import org.junit.Test;

public class PznAuthoringRepositoryManagerTest {
	private static final String DOC = "test:doc";

	private MemoryRepository _repository;

	@Before
	public void setUp() {
		_repository = TestRepository.reset();
	}

	/** Job 1: find by UUID (only of the manager's type), by path query (no path: all), the children of a path, by property value. */
	@Test
	public void findsResources() throws Exception {
		RequestContext alice = request(ALICE);
		PznAuthoringRepositoryManager docs = new PznAuthoringRepositoryManager(null, DOC);
		new PznAuthoringRepositoryManager(null, null).create(new CmResource("/a"), alice);
		Node x = docs.create(resource("/a/x", "color", "red"), alice);
		docs.create(resource("/a/x/y", "color", "blue"), alice);
		docs.create(resource("/b", "color", "red"), alice);
		Node other = new PznAuthoringRepositoryManager(null, "test:other").create(new CmResource("/a/w"), alice);

		assertEquals("/a/x", docs.findByUuid(x.getUUID(), alice).getId());
		assertNull(docs.findByUuid(other.getUUID(), alice));
		assertEquals(set("/a/x", "/a/x/y"), ids(docs.findAllResources("/a", alice)));
		assertEquals(set("/a/x", "/a/x/y", "/b"), ids(docs.findAllResources("", alice)));
		assertEquals(set("/a/x"), ids(docs.findAllResourcesInPath("/a", alice)));
		assertEquals(set("/a/x", "/b"), ids(docs.findResourcesByProperty("color", "red", alice)));
	}

	/** Job 2: access modes 1 read, 2 set, 3 add, 4 remove; bob may only read and set. */
	@Test
	public void checksAuthorityByAccessMode() throws Exception {
		RequestContext alice = request(ALICE);
		RequestContext bob = request(BOB);
		PznAuthoringRepositoryManager manager = new PznAuthoringRepositoryManager(null, null);
		manager.create(new CmResource("/doc"), alice);

		for (int mode = 1; mode <= 4; mode++) {
			assertTrue(manager.hasAuthority("/doc", mode, alice));
			assertEquals("mode " + mode, mode <= 2, manager.hasAuthority("/doc", mode, bob));
		}
		assertFalse(manager.hasAuthority(manager.findById("/doc", bob), 4, bob));
		assertTrue(manager.hasAuthority(manager.findById("/doc", alice), 4, alice));
	}

	/** Job 2: the config node is made (and saved) on first use under the scope root, then found again. */
	@Test
	public void makesTheConfigNodeOnce() throws Exception {
		PznContext context = open(ALICE);
		PznAuthoringRepositoryManager manager = new PznAuthoringRepositoryManager(context);
		Workspace workspace = context.getWorkspace();

		Node config = manager.getConfigNode(workspace);
		assertEquals("/.personalization", config.getPath());
		assertTrue(config.isNodeType("nt:default"));
		workspace.getNodeByAbsPath("/").refresh(false);
		assertEquals(config.getUUID(), manager.getConfigNode(workspace).getUUID());
	}

	/** Job 3: locks of two users, with the lock list of the locking session. */
	@Test
	public void locksBetweenTwoUsers() throws Exception {
		RequestContext alice = request(ALICE);
		RequestContext bob = request(BOB);
		HttpSession aliceSession = session();
		HttpSession bobSession = session();
		PznAuthoringRepositoryManager manager = new PznAuthoringRepositoryManager(null, null);
		String uuid = manager.create(new CmResource("/doc"), alice).getUUID();

		manager.lock("/doc", 0, aliceSession, alice);
		assertEquals(Collections.singleton("default," + uuid), aliceSession.getAttribute("caf.openLocks"));
		assertEquals(ALICE, manager.lockedBy(uuid, 0, bob));
		assertTrue(manager.isLocked("/doc", 0, bob));
		assertFalse(manager.isLocked("/doc", 0, alice));
		assertTrue(manager.userMatch("/doc", 0, alice));
		assertFalse(manager.userMatch("/doc", 0, bob));
		try {
			manager.lock("/doc", 0, bobSession, bob);
			fail("locked twice");
		} catch (LockException e) {
		}
		manager.unlock("/doc", bobSession, bob);
		assertEquals(ALICE, manager.lockedBy("/doc", 0, bob));

		manager.unlock("/doc", aliceSession, alice);
		assertNull(manager.lockedBy("/doc", 0, bob));
		assertEquals(Collections.emptySet(), aliceSession.getAttribute("caf.openLocks"));

		manager.lock("/doc", 0, bobSession, bob);
		assertEquals(BOB, manager.lockedBy("/doc", 0, alice));
		manager.unlockResource("/doc", aliceSession, alice);
		assertNull(manager.lockedBy("/doc", 0, alice));
	}

	/** Job 4: create, add, sync (a rename) and delete are seen by a cached listing; duplicates are refused. */
	@Test
	public void writesAreSeenByLaterFinds() throws Exception {
		PznContext context = open(ALICE);
		RequestContext request = context.getRequestContext();
		PznAuthoringRepositoryManager manager = new PznAuthoringRepositoryManager(context, DOC);
		PznAuthoringRepositoryManager anyType = new PznAuthoringRepositoryManager(context, null);
		assertEquals(set(), ids(manager.findAllResources(request)));
		assertEquals(set(), ids(anyType.findAllResources(request)));

		manager.create(resource("/c1", "color", "red"), request);
		manager.add(resource("/c2"), request);
		assertEquals(set("/c1", "/c2"), ids(manager.findAllResources(request)));
		assertEquals(set("/c1", "/c2"), ids(anyType.findAllResources(request)));

		Resource c1 = manager.findById("/c1", request);
		((CmResource) c1).setId("/c3");
		c1.put("color", "blue");
		manager.sync(c1, request);
		assertEquals(set("/c2", "/c3"), ids(manager.findAllResources(request)));
		assertEquals("blue", manager.findById("/c3", request).get("color"));

		manager.delete(manager.findById("/c2", request), request);
		assertEquals(set("/c3"), ids(manager.findAllResources(request)));

		try {
			manager.create(resource("/c3"), request);
			fail("created twice");
		} catch (DuplicateResourceException e) {
		}
		CmResource c4 = resource("/c4");
		manager.create(c4, request);
		c4.setId("/c3");
		try {
			manager.sync(c4, request);
			fail("moved onto /c3");
		} catch (ResourceAlreadyExistsException e) {
		}
		assertEquals(set("/c3", "/c4"), ids(manager.findAllResources(request)));
	}

	/** Job 5: without a context, the rules workspace, or the content workspace (the request's) when asked. */
	@Test
	public void picksTheWorkspaceWithoutAContext() throws Exception {
		_repository.addWorkspace("content");
		RequestContext request = request(ALICE);
		request.setRequestAttribute("ibmpersonalization:workspaceName", "content");
		PznAuthoringRepositoryManager manager = new PznAuthoringRepositoryManager(null, DOC);

		manager.create(resource("/rule"), request);
		manager.setUsingContentWorkspace(true);
		manager.create(resource("/content"), request);
		assertEquals(set("/content"), ids(manager.findAllResources(request)));
		manager.setUsingContentWorkspace(false);
		assertEquals(set("/rule"), ids(manager.findAllResources(request)));
	}

	/** Job 5: with a context the workspace stays, but the cache key changes, so cached lists are not reused. */
	@Test
	public void contentWorkspaceChangesTheCacheKey() throws Exception {
		PznContext context = open(ALICE);
		RequestContext request = context.getRequestContext();
		PznAuthoringRepositoryManager manager = new PznAuthoringRepositoryManager(context, DOC);
		assertEquals(set(), ids(manager.findAllResources(request)));

		// written past the manager, so the cached list does not show it
		context.getWorkspace().getNodeByAbsPath("/").addNode("outside", DOC);
		assertEquals(set(), ids(manager.findAllResources(request)));
		manager.setUsingContentWorkspace(true);
		assertEquals(set("/outside"), ids(manager.findAllResources(request)));
	}

	/** A write under a missing parent fails and changes nothing. */
	@Test
	public void refusesAMissingParent() throws Exception {
		RequestContext alice = request(ALICE);
		PznAuthoringRepositoryManager manager = new PznAuthoringRepositoryManager(null, DOC);
		try {
			manager.create(resource("/none/x"), alice);
			fail("created under a missing parent");
		} catch (ParentResourceNotFoundException e) {
		}
		CmResource doc = resource("/doc");
		manager.create(doc, alice);
		doc.setId("/none/doc");
		try {
			manager.sync(doc, alice);
			fail("moved under a missing parent");
		} catch (ResourceUpdateException e) {
		}
		assertEquals(set("/doc"), ids(manager.findAllResources(alice)));
	}

	/** Writes in an authoring transaction are saved at commit, or discarded after setRollbackOnly. */
	@Test
	public void transactionSavesOrDiscards() throws Exception {
		PznContext context = open(ALICE);
		RequestContext request = context.getRequestContext();
		PznAuthoringRepositoryManager manager = new PznAuthoringRepositoryManager(context, DOC);
		Transaction transaction = PznUtility.getTransactionWrapper(context);

		transaction.begin();
		manager.create(resource("/kept"), request);
		transaction.commit();
		transaction.begin();
		manager.create(resource("/dropped"), request);
		transaction.setRollbackOnly();
		transaction.commit();
		assertEquals(set("/kept"), ids(manager.findAllResources(request)));
		assertNull(manager.findById("/dropped", request));
	}

	/** Values of each type read back; binary ones more than once; a property no longer held is removed by sync. */
	@Test
	public void storesValuesOfEachType() throws Exception {
		RequestContext alice = request(ALICE);
		PznAuthoringRepositoryManager manager = new PznAuthoringRepositoryManager(null, DOC);
		Calendar when = Calendar.getInstance();
		CmResource doc = resource("/doc", "title", "T");
		doc.put("tags", new String[] { "a", "b" });
		doc.put("done", Boolean.TRUE);
		doc.put("when", when);
		doc.put("data", new byte[] { 1, 2, 3 });
		manager.create(doc, alice);

		Resource found = manager.findById("/doc", alice);
		assertArrayEquals(new String[] { "a", "b" }, (String[]) found.get("tags"));
		assertEquals(Boolean.TRUE, found.get("done"));
		assertEquals(when.getTime(), found.get("when"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, read(found.get("data")));
		assertArrayEquals(new byte[] { 1, 2, 3 }, read(found.get("data")));
		assertEquals(found.getId(), manager.findByUuid((String) found.get("jcr:uuid"), alice).getId());

		found.remove("title");
		manager.sync(found, alice);
		assertNull(manager.findById("/doc", alice).get("title"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, read(manager.findById("/doc", alice).get("data")));
	}

	private static CmResource resource(String id, String... properties) {
		CmResource resource = new CmResource(id);
		for (int i = 0; i < properties.length; i += 2) {
			resource.put(properties[i], properties[i + 1]);
		}
		return resource;
	}

	private static Set<String> ids(Enumeration resources) {
		Set<String> ids = new TreeSet<String>();
		while (resources.hasMoreElements()) {
			ids.add(((Resource) resources.nextElement()).getId());
		}
		return ids;
	}

	private static Set<String> set(String... ids) {
		return new TreeSet<String>(Arrays.asList(ids));
	}

	private static byte[] read(Object stream) throws Exception {
		InputStream in = (InputStream) stream;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b = in.read(); b != -1; b = in.read()) {
			out.write(b);
		}
		return out.toByteArray();
	}
}
