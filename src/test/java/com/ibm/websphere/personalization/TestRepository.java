package com.ibm.websphere.personalization;

import com.ibm.icm.jcr.MemoryRepository;
import com.ibm.icm.jcr.RepositoryFactory;
import com.ibm.portal.um.MemoryPumaHome;
import com.ibm.websphere.personalization.context.PersonalizationContext;
import com.ibm.websphere.personalization.ui.PznContext;
import com.ibm.websphere.personalization.ui.PznUser;
import com.ibm.websphere.personalization.util.PznRequestDataManager;
import com.ibm.websphere.personalization.vocabulary.VocabularyContextManager;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * Test setup: a fresh stand-in repository with its users, and what a caller hands the library.
 */
public final class TestRepository {
	/** May do everything, including removing other users' locks. */
	public static final String ALICE = "alice";
	/** May read and set properties. */
	public static final String BOB = "bob";

	private TestRepository() {
	}

	/**
	 * Forgets every repository, user attribute, per-thread workspace and cached vocabulary
	 * provider, then sets up the default repository with the workspace "default" (the rules and
	 * content workspace of the settings) and the users alice and bob.
	 */
	public static MemoryRepository reset() {
		RepositoryFactory.reset();
		MemoryPumaHome.reset();
		PznRequestDataManager.getLocalThreadData().clear();
		VocabularyContextManager.clearVocabularProviders();
		MemoryRepository repository = RepositoryFactory.createRepository(null, "default");
		repository.addUser(ALICE, 1L | 4L | 16L | 128L, true);
		repository.addUser(BOB, 1L | 16L, false);
		return repository;
	}

	/** An editing session of the user on the configured rules workspace. */
	public static PznContext open(String user) {
		return new PznContext(new PznUser(user), (String) null, null, Locale.ENGLISH, null) {
		};
	}

	/** A request of the user, as a caller without a PznContext builds it. */
	public static RequestContext request(String user) {
		RequestContext request = PersonalizationContext.getRequestContext(new PznRequestObjectImplementor());
		request.setRequestUsername(user);
		return request;
	}

	/** An HTTP session that only keeps attributes. */
	public static HttpSession session() {
		final Map attributes = new HashMap();
		return (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class[] { HttpSession.class },
			(proxy, method, args) -> {
				if (method.getName().equals("getAttribute")) {
					return attributes.get(args[0]);
				}
				if (method.getName().equals("setAttribute")) {
					attributes.put(args[0], args[1]);
				}
				return null;
			});
	}
}
