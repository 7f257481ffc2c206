/* Stand-in for the draft content repository API (not JCR 1.0/2.0): in-memory, for building and testing only. */
package com.ibm.icm.jcr;

import java.util.HashMap;
import java.util.Map;

import javax.jcr.RepositoryException;

/**
 * Gives the in-memory repositories by name. They are made by the stand-in-only setup call
 * {@link #createRepository}; the first one made (since start or the last {@link #reset}) is the
 * default repository.
 */
public class RepositoryFactory {
	private static final Map<String, MemoryRepository> _repositories = new HashMap<String, MemoryRepository>();
	private static MemoryRepository _default;

	/** The default repository; RepositoryException when none was set up. */
	public static Repository getRepository() throws RepositoryException {
		if (_default == null) {
			throw new RepositoryException("no repository is set up");
		}
		return _default;
	}

	/** A null or blank name is the default repository; an unknown name throws RepositoryException. */
	public static Repository getRepository(String name) throws RepositoryException {
		if (name == null || name.trim().length() == 0) {
			return getRepository();
		}
		Repository repository = _repositories.get(name);
		if (repository == null) {
			throw new RepositoryException("no repository named " + name);
		}
		return repository;
	}

	/**
	 * Stand-in setup: makes an empty repository named name (replacing one of that name) with a
	 * workspace named defaultWorkspaceName, which its tickets give as their default workspace.
	 */
	public static MemoryRepository createRepository(String name, String defaultWorkspaceName) {
		MemoryRepository repository = new MemoryRepository(defaultWorkspaceName);
		_repositories.put(name, repository);
		if (_default == null) {
			_default = repository;
		}
		return repository;
	}

	/** Stand-in setup: forgets every repository, with its workspaces, users, node types and locks. */
	public static void reset() {
		_repositories.clear();
		_default = null;
	}
}
