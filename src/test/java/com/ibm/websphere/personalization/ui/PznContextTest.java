/*
 * Tests PznContext against the repository that TestRepository.reset sets up before each test, with
 * an extra workspace "drafts". The tests check how a context finds its workspace: given to the
 * constructor, attached later, or logged in by name once per thread. They also check that login
 * failures surface as EJPVP1351E in the context's locale, and how a copy for another workspace
 * behaves. The last test covers the request context, the editor URL and the value map.
 */
package com.ibm.websphere.personalization.ui;

import static org.junit.Assert.*;

import com.ibm.icm.jcr.RepositoryFactory;
import com.ibm.icm.jcr.Ticket;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.TestRepository;

import java.util.Locale;

import javax.jcr.SimpleCredentials;
import javax.jcr.Workspace;

import org.junit.Before;
import org.junit.Test;

public class PznContextTest {

	/**
	 * Each test starts from a reset repository with cleared per-thread data, so workspaces opened
	 * by earlier tests don't carry over.
	 */
	@Before
	public void setUp() {
		TestRepository.reset().addWorkspace("drafts");
	}

	/**
	 * Opens a context by workspace name with a null repository name, which the tests use for the
	 * default repository.
	 */
	private static PznContext open(String user, String workspaceName, Locale locale) {
		return new PznContext(new PznUser(user), workspaceName, null, locale, null) {
		};
	}

	/**
	 * Logs in directly with an empty password, bypassing PznContext, so the tests can compare its
	 * workspaces with those a context opens.
	 */
	private static Workspace login(String user, String workspaceName) throws Exception {
		return RepositoryFactory.getRepository().login(new SimpleCredentials(user, new char[0])).getWorkspace(workspaceName);
	}

	/**
	 * The cast to the repository's own Ticket type is what gives access to the login user.
	 */
	private static String userOf(Workspace workspace) throws Exception {
		return ((Ticket) workspace.getTicket()).getUser().getName();
	}

	/**
	 * Passes only if getWorkspace throws with key EJPVP1351E and a message that starts with the
	 * key, a colon and the given words.
	 */
	private static void assertLoginFails(PznContext context, String words) {
		try {
			context.getWorkspace();
			fail("no EJPVP1351E");
		} catch (PersonalizationAuthoringException e) {
			assertEquals("EJPVP1351E", e.getMessageKey());
			assertTrue(e.getMessage(), e.getMessage().startsWith("EJPVP1351E: " + words));
		}
	}

	/**
	 * A workspace given to the constructor is returned as is, while a named one is opened on the
	 * first call and reused on that thread.
	 */
	@Test
	public void opensOnAWorkspaceOrByNameAndLogsInOncePerThread() throws Exception {
		// unknown user (LoginException) and unknown workspace (RepositoryException), message in the context's locale
		assertLoginFails(open("mallory", null, Locale.GERMAN), "Der Arbeitsbereich");
		// A known user with an unknown workspace name fails the same way, here with the English
		// text.
		assertLoginFails(open(TestRepository.ALICE, "nowhere", Locale.ENGLISH), "The repository workspace");

		Workspace drafts = login(TestRepository.ALICE, "drafts");
		PznContext onWorkspace = new PznContext(new PznUser(TestRepository.ALICE), drafts, null, Locale.ENGLISH, null) {
		};
		assertSame(drafts, onWorkspace.getWorkspace());
		assertEquals("drafts", onWorkspace.getWorkspaceName());
		assertEquals(TestRepository.ALICE, onWorkspace.getRequestContext().getRequestUsername());

		final PznContext byName = open(TestRepository.BOB, "drafts", Locale.ENGLISH);
		Workspace first = byName.getWorkspace();
		assertEquals("drafts", first.getName());
		assertEquals(TestRepository.BOB, userOf(first));
		// A second call on the same thread returns the same object, so there is one login per
		// thread.
		assertSame(first, byName.getWorkspace());
		final Workspace[] onOtherThread = new Workspace[1];
		// The lambda can't throw the checked exception, so it rethrows it unchecked; the slot then
		// stays null and the assertions below fail.
		Thread thread = new Thread(() -> {
			try {
				onOtherThread[0] = byName.getWorkspace();
			} catch (PersonalizationAuthoringException e) {
				throw new IllegalStateException(e);
			}
		});
		thread.start();
		// The join makes the other thread's write to the array visible before the assertions read
		// it.
		thread.join();
		assertEquals("drafts", onOtherThread[0].getName());
		assertNotSame(first, onOtherThread[0]);
	}

	@Test
	public void attachesDetachesAndCopiesTheWorkspace() throws Exception {
		PznContext context = open(TestRepository.ALICE, null, Locale.ENGLISH);
		context.setEditorRoot("/pzn/");
		context.put("key", "value");
		Workspace drafts = login(TestRepository.ALICE, "drafts");
		context.setWorkspace(drafts, null);
		assertSame(drafts, context.getWorkspace());
		assertEquals("drafts", context.getWorkspaceName());
		try {
			// Attaching while a workspace is already attached throws, even for the same user.
			context.setWorkspace(login(TestRepository.ALICE, "default"), null);
			fail("a second workspace was attached");
		} catch (IllegalStateException expected) {
		}

		// After detaching, the next getWorkspace logs in again under the kept name "drafts".
		context.detachWorkspace();
		Workspace again = context.getWorkspace();
		assertNotSame(drafts, again);
		assertEquals("drafts", again.getName());
		assertEquals(TestRepository.ALICE, userOf(again));

		// The request context is built before copying, so the next assertions show that the copy
		// gets its own while the original keeps "drafts".
		context.getRequestContext();
		PznContext copy = context.createCopyForNewWorkspace("default");
		assertEquals("default", copy.getWorkspaceName());
		assertEquals("default", copy.getRequestContext().getRequestAttribute("ibmpersonalization:workspaceName"));
		assertEquals("drafts", context.getRequestContext().getRequestAttribute("ibmpersonalization:workspaceName"));
		assertEquals("default", copy.getWorkspace().getName());
		assertEquals(TestRepository.ALICE, userOf(copy.getWorkspace()));
		assertSame(context.getPznUser(), copy.getPznUser());
		// The root "/pzn/" ends in a slash, yet the URL has only one between the root and the
		// page.
		assertEquals("/pzn/rule.jsp", copy.getEditorUrl("rule.jsp"));
		assertEquals("value", copy.get("key"));

		PznContext byName = open(TestRepository.ALICE, "drafts", Locale.ENGLISH);
		assertEquals("drafts", byName.getWorkspace().getName());
		assertEquals("default", byName.createCopyForNewWorkspace("default").getWorkspace().getName());
	}

	@Test
	public void requestContextEditorUrlAndValues() {
		PznContext context = new PznContext(new PznUser(TestRepository.BOB), "drafts", "second", Locale.ENGLISH, null) {
		};
		RequestContext request = context.getRequestContext();
		assertEquals("second", request.getRequestAttribute("ibmpersonalization:repositoryName"));
		assertEquals("drafts", request.getRequestAttribute("ibmpersonalization:workspaceName"));
		assertEquals(TestRepository.BOB, request.getRequestUsername());

		// Without setEditorRoot, the page is placed directly under "/".
		assertEquals("/rule.jsp", context.getEditorUrl("rule.jsp"));
		context.setEditorRoot("/pzn/editors/");
		assertEquals("/pzn/editors/rule.jsp", context.getEditorUrl("rule.jsp"));

		context.put("key", "value");
		assertEquals("value", context.get("key"));
		// After a null put, get returns null, and get with a null key also gives null rather than
		// throwing.
		context.put("key", null);
		assertNull(context.get("key"));
		assertNull(context.get(null));
	}
}
