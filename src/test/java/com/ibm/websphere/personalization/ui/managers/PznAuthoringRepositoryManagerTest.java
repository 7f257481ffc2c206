/*
 * Exercises PznAuthoringRepositoryManager against an in-memory JCR repository that TestRepository
 * resets before each test. The tests cover finds by UUID, path, parent and property value;
 * authority checks; the config node; locks shared by two users; writes seen by later listings; the
 * choice of workspace; missing parents; transactions; and stored value types. A manager is built
 * either with a PznContext or with null, and every call also takes a RequestContext. That is
 * either _alice, a bare request for ALICE, or _request, which comes from the opened context. A
 * non-null second constructor argument limits the manager to nodes of that type. Resources go in
 * as CmResources made by resource(), and listings are compared as sorted id sets made by ids() and
 * set().
 */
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
	/**
	 * A manager built with DOC finds only nodes of this type, while a manager with a null type
	 * finds nodes of any type.
	 */
	private static final String DOC = "test:doc";

	private MemoryRepository _repository;
	private RequestContext _alice;
	private PznContext _context;
	private RequestContext _request;

	@Before
	public void setUp() {
		// reset hands back the fresh MemoryRepository, so a test can add workspaces to it before
		// using it.
		_repository = TestRepository.reset();
		_alice = request(ALICE);
		_context = open(ALICE);
		_request = _context.getRequestContext();
	}

	/** Find by UUID (only of the manager's type), by path query (no path: all), the children of a path, by property value. */
	@Test
	public void findsResources() throws Exception {
		PznAuthoringRepositoryManager docs = new PznAuthoringRepositoryManager(null, DOC);
		// "/a" is made by the untyped manager, so docs, which is limited to DOC, never lists it.
		new PznAuthoringRepositoryManager(null, null).create(new CmResource("/a"), _alice);
		Node x = docs.create(resource("/a/x", "color", "red"), _alice);
		docs.create(resource("/a/x/y", "color", "blue"), _alice);
		docs.create(resource("/b", "color", "red"), _alice);
		// "/a/w" has another type, so docs can neither find it by UUID nor list it under "/a".
		Node other = new PznAuthoringRepositoryManager(null, "test:other").create(new CmResource("/a/w"), _alice);

		assertEquals("/a/x", docs.findByUuid(x.getUUID(), _alice).getId());
		assertNull(docs.findByUuid(other.getUUID(), _alice));
		// A path lists every DOC node below it at any depth, here "/a/x" and "/a/x/y". The empty
		// path lists all DOC nodes, "/b" included.
		assertEquals(set("/a/x", "/a/x/y"), ids(docs.findAllResources("/a", _alice)));
		assertEquals(set("/a/x", "/a/x/y", "/b"), ids(docs.findAllResources("", _alice)));
		// Only direct children of "/a" come back, so "/a/x/y", which sits under "/a/x", is left
		// out.
		assertEquals(set("/a/x"), ids(docs.findAllResourcesInPath("/a", _alice)));
		// Matches on the stored value: "/a/x" and "/b" hold red, and "/a/x/y" holds blue.
		assertEquals(set("/a/x", "/b"), ids(docs.findResourcesByProperty("color", "red", _alice)));
	}

	/** Access modes 1 read, 2 set, 3 add, 4 remove; bob may only read and set. */
	@Test
	public void checksAuthorityByAccessMode() throws Exception {
		RequestContext bob = request(BOB);
		PznAuthoringRepositoryManager manager = new PznAuthoringRepositoryManager(null, null);
		manager.create(new CmResource("/doc"), _alice);

		// Alice passes every mode from 1 to 4. For bob the expected result is mode <= 2, which is
		// true for modes 1 and 2 and false for 3 and 4.
		for (int mode = 1; mode <= 4; mode++) {
			assertTrue(manager.hasAuthority("/doc", mode, _alice));
			assertEquals("mode " + mode, mode <= 2, manager.hasAuthority("/doc", mode, bob));
		}
		// The overload that takes a Resource instead of a path gives the same answer: bob can read
		// "/doc" but still lacks mode 4.
		assertFalse(manager.hasAuthority(manager.findById("/doc", bob), 4, bob));
	}

	/** The config node is made (and saved) on first use under the scope root, then found again. */
	@Test
	public void makesTheConfigNodeOnce() throws Exception {
		PznAuthoringRepositoryManager manager = new PznAuthoringRepositoryManager(_context);
		Workspace workspace = _context.getWorkspace();

		// The first call makes "/.personalization" of type nt:default under the root.
		Node config = manager.getConfigNode(workspace);
		assertEquals("/.personalization", config.getPath());
		assertTrue(config.isNodeType("nt:default"));
		// refresh(false) drops unsaved changes below the root. Getting the same UUID afterwards
		// shows that the config node was saved, not only added in the session.
		workspace.getNodeByAbsPath("/").refresh(false);
		assertEquals(config.getUUID(), manager.getConfigNode(workspace).getUUID());
	}

	/** Locks of two users, with the lock list of the locking session. */
	@Test
	public void locksBetweenTwoUsers() throws Exception {
		RequestContext bob = request(BOB);
		HttpSession aliceSession = session();
		HttpSession bobSession = session();
		PznAuthoringRepositoryManager manager = new PznAuthoringRepositoryManager(null, null);
		String uuid = manager.create(new CmResource("/doc"), _alice).getUUID();

		// The lock is recorded in the locking session's caf.openLocks set as "default," followed
		// by the node UUID.
		manager.lock("/doc", 0, aliceSession, _alice);
		assertEquals(Collections.singleton("default," + uuid), aliceSession.getAttribute("caf.openLocks"));
		// lockedBy accepts a UUID here and a path in the later calls.
		assertEquals(ALICE, manager.lockedBy(uuid, 0, bob));
		// isLocked is true only for a user other than the holder, so alice, who holds the lock,
		// gets false. userMatch is true only for the holder.
		assertTrue(manager.isLocked("/doc", 0, bob));
		assertFalse(manager.isLocked("/doc", 0, _alice));
		assertTrue(manager.userMatch("/doc", 0, _alice));
		assertFalse(manager.userMatch("/doc", 0, bob));
		try {
			manager.lock("/doc", 0, bobSession, bob);
			fail("locked twice");
		} catch (LockException e) {
		}
		// An unlock by a user who does not hold the lock leaves alice's lock in place.
		manager.unlock("/doc", bobSession, bob);
		assertEquals(ALICE, manager.lockedBy("/doc", 0, bob));

		// Alice's own unlock releases the lock and removes its entry, leaving an empty set in her
		// session.
		manager.unlock("/doc", aliceSession, _alice);
		assertNull(manager.lockedBy("/doc", 0, bob));
		assertEquals(Collections.emptySet(), aliceSession.getAttribute("caf.openLocks"));

		manager.lock("/doc", 0, bobSession, bob);
		assertEquals(BOB, manager.lockedBy("/doc", 0, _alice));
		// Unlike unlock, unlockResource lets alice release the lock that bob holds.
		manager.unlockResource("/doc", aliceSession, _alice);
		assertNull(manager.lockedBy("/doc", 0, _alice));
	}

	/** Create, add, sync (a rename) and delete are seen by a cached listing; duplicates are refused. */
	@Test
	public void writesAreSeenByLaterFinds() throws Exception {
		PznAuthoringRepositoryManager manager = new PznAuthoringRepositoryManager(_context, DOC);
		PznAuthoringRepositoryManager anyType = new PznAuthoringRepositoryManager(_context, null);
		// Listing while empty comes first, so a later listing that shows a write proves the
		// listing was refreshed by create, add, sync or delete.
		assertEquals(set(), ids(manager.findAllResources(_request)));
		assertEquals(set(), ids(anyType.findAllResources(_request)));

		manager.create(resource("/c1", "color", "red"), _request);
		manager.add(resource("/c2"), _request);
		assertEquals(set("/c1", "/c2"), ids(manager.findAllResources(_request)));
		// The untyped manager works in the same context's workspace and lists the same two nodes.
		assertEquals(set("/c1", "/c2"), ids(anyType.findAllResources(_request)));

		// Changing the id of the found resource and syncing it moves the node from "/c1" to "/c3"
		// and stores the new color. The listing then becomes "/c2" and "/c3".
		Resource c1 = manager.findById("/c1", _request);
		((CmResource) c1).setId("/c3");
		c1.put("color", "blue");
		manager.sync(c1, _request);
		assertEquals(set("/c2", "/c3"), ids(manager.findAllResources(_request)));
		assertEquals("blue", manager.findById("/c3", _request).get("color"));

		manager.delete(manager.findById("/c2", _request), _request);
		assertEquals(set("/c3"), ids(manager.findAllResources(_request)));

		try {
			// Creating at an id that already holds a node throws DuplicateResourceException.
			manager.create(resource("/c3"), _request);
			fail("created twice");
		} catch (DuplicateResourceException e) {
		}
		CmResource c4 = resource("/c4");
		manager.create(c4, _request);
		// Syncing "/c4" under the id "/c3" would move it onto an existing node. It throws
		// ResourceAlreadyExistsException, and both nodes stay as they were.
		c4.setId("/c3");
		try {
			manager.sync(c4, _request);
			fail("moved onto /c3");
		} catch (ResourceAlreadyExistsException e) {
		}
		assertEquals(set("/c3", "/c4"), ids(manager.findAllResources(_request)));
	}

	/** Without a context, the rules workspace, or the content workspace (the request's) when asked. */
	@Test
	public void picksTheWorkspaceWithoutAContext() throws Exception {
		_repository.addWorkspace("content");
		// The workspace is named by the request attribute ibmpersonalization:workspaceName.
		// Without a context, that attribute is used only while setUsingContentWorkspace is true.
		_alice.setRequestAttribute("ibmpersonalization:workspaceName", "content");
		PznAuthoringRepositoryManager manager = new PznAuthoringRepositoryManager(null, DOC);

		manager.create(resource("/rule"), _alice);
		manager.setUsingContentWorkspace(true);
		manager.create(resource("/content"), _alice);
		// Each workspace holds only the resource written while it was selected: "/content" in the
		// content workspace and "/rule" in the other one.
		assertEquals(set("/content"), ids(manager.findAllResources(_alice)));
		manager.setUsingContentWorkspace(false);
		assertEquals(set("/rule"), ids(manager.findAllResources(_alice)));
	}

	/** With a context the workspace stays, but the cache key changes, so cached lists are not reused. */
	@Test
	public void contentWorkspaceChangesTheCacheKey() throws Exception {
		PznAuthoringRepositoryManager manager = new PznAuthoringRepositoryManager(_context, DOC);
		// This first listing is empty and is kept for later calls with the same key.
		assertEquals(set(), ids(manager.findAllResources(_request)));

		// written past the manager, so the cached list does not show it
		_context.getWorkspace().getNodeByAbsPath("/").addNode("outside", DOC);
		// The node was added straight to the workspace, past the manager, so the listing kept from
		// before still comes back empty.
		assertEquals(set(), ids(manager.findAllResources(_request)));
		// The workspace stays the same, but the changed flag gives a new key, so a fresh query
		// finds "/outside".
		manager.setUsingContentWorkspace(true);
		assertEquals(set("/outside"), ids(manager.findAllResources(_request)));
	}

	/** A write under a missing parent fails and changes nothing. */
	@Test
	public void refusesAMissingParent() throws Exception {
		PznAuthoringRepositoryManager manager = new PznAuthoringRepositoryManager(null, DOC);
		try {
			// "/none" does not exist, so creating "/none/x" throws
			// ParentResourceNotFoundException.
			manager.create(resource("/none/x"), _alice);
			fail("created under a missing parent");
		} catch (ParentResourceNotFoundException e) {
		}
		CmResource doc = resource("/doc");
		manager.create(doc, _alice);
		// Moving "/doc" under the missing "/none" through sync throws ResourceUpdateException. The
		// listing below shows "/doc" still in its place.
		doc.setId("/none/doc");
		try {
			manager.sync(doc, _alice);
			fail("moved under a missing parent");
		} catch (ResourceUpdateException e) {
		}
		assertEquals(set("/doc"), ids(manager.findAllResources(_alice)));
	}

	/** Writes in an authoring transaction are saved at commit, or discarded after setRollbackOnly. */
	@Test
	public void transactionSavesOrDiscards() throws Exception {
		PznAuthoringRepositoryManager manager = new PznAuthoringRepositoryManager(_context, DOC);
		// begin and commit bracket the writes made through managers on this context.
		Transaction transaction = PznUtility.getTransactionWrapper(_context);

		transaction.begin();
		manager.create(resource("/kept"), _request);
		transaction.commit();
		transaction.begin();
		manager.create(resource("/dropped"), _request);
		// After setRollbackOnly, the next commit discards "/dropped" instead of saving it.
		transaction.setRollbackOnly();
		transaction.commit();
		assertEquals(set("/kept"), ids(manager.findAllResources(_request)));
		assertNull(manager.findById("/dropped", _request));
	}

	/** Values of each type read back; binary ones more than once; a property no longer held is removed by sync. */
	@Test
	public void storesValuesOfEachType() throws Exception {
		PznAuthoringRepositoryManager manager = new PznAuthoringRepositoryManager(null, DOC);
		CmResource doc = resource("/doc", "title", "T");
		// One resource holds a string, a String array, a Boolean and a byte array.
		doc.put("tags", new String[] { "a", "b" });
		doc.put("done", Boolean.TRUE);
		doc.put("data", new byte[] { 1, 2, 3 });
		manager.create(doc, _alice);

		Resource found = manager.findById("/doc", _alice);
		assertArrayEquals(new String[] { "a", "b" }, (String[]) found.get("tags"));
		assertEquals(Boolean.TRUE, found.get("done"));
		// The binary value comes back as an InputStream that read() drains to its end. A second
		// get still yields all three bytes.
		assertArrayEquals(new byte[] { 1, 2, 3 }, read(found.get("data")));
		assertArrayEquals(new byte[] { 1, 2, 3 }, read(found.get("data")));

		// Removing "title" locally and syncing deletes it from the node, while the binary "data"
		// survives the sync.
		found.remove("title");
		manager.sync(found, _alice);
		assertNull(manager.findById("/doc", _alice).get("title"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, read(manager.findById("/doc", _alice).get("data")));
	}

	/**
	 * Takes an id followed by name/value pairs. For example, resource("/a/x", "color", "red") puts
	 * color=red. An odd count of names and values fails at properties[i + 1] with
	 * ArrayIndexOutOfBoundsException.
	 */
	private static CmResource resource(String id, String... properties) {
		CmResource resource = new CmResource(id);
		for (int i = 0; i < properties.length; i += 2) {
			resource.put(properties[i], properties[i + 1]);
		}
		return resource;
	}

	/**
	 * A TreeSet makes the comparison ignore the order and duplicates of the enumeration.
	 */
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

	/**
	 * Reads one byte at a time until read returns -1 at the end of the stream. The stream is not
	 * closed.
	 */
	private static byte[] read(Object stream) throws Exception {
		InputStream in = (InputStream) stream;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b = in.read(); b != -1; b = in.read()) {
			out.write(b);
		}
		return out.toByteArray();
	}
}
