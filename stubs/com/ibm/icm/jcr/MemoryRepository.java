/* Stand-in for the draft content repository API (not JCR 1.0/2.0): in-memory, for building and testing only. */
package com.ibm.icm.jcr;

import java.security.Principal;
import java.util.HashMap;
import java.util.Map;

import javax.jcr.Credentials;
import javax.jcr.LoginException;
import javax.jcr.RepositoryException;
import javax.jcr.Workspace;
import javax.jcr.nodetype.NoSuchNodeTypeException;
import javax.jcr.nodetype.NodeType;
import javax.jcr.nodetype.NodeTypeManager;
import javax.jcr.nodetype.PropertyDef;

/**
 * An in-memory repository: named workspaces (one of them the default), users and node types. It is
 * made by {@link RepositoryFactory#createRepository} and filled by the stand-in-only setup calls
 * {@link #addWorkspace}, {@link #addUser}, {@link #addNodeType} and {@link #propertyDef}.
 * All tickets of a repository see the same node tree of a workspace, saved or not.
 */
public class MemoryRepository implements Repository {
	private final String _defaultWorkspaceName;
	private final Map<String, MemoryWorkspace.Tree> _workspaces = new HashMap<String, MemoryWorkspace.Tree>();
	private final Map<String, User> _users = new HashMap<String, User>();
	private final Map<String, NodeType> _nodeTypes = new HashMap<String, NodeType>();

	MemoryRepository(String defaultWorkspaceName) {
		_defaultWorkspaceName = defaultWorkspaceName;
		addWorkspace(defaultWorkspaceName);
	}

	/** Stand-in setup: adds an empty workspace (only its root node "/", of type "nt:root"). */
	public void addWorkspace(String name) {
		_workspaces.put(name, new MemoryWorkspace.Tree());
	}

	/**
	 * Stand-in setup: adds a user, who logs in with any password. permissions holds the bits that
	 * Node.isGranted checks (1 read, 4 add, 16 set, 128 remove). An administrator may also remove
	 * locks that other users hold; other users may remove only their own.
	 */
	public void addUser(String userId, long permissions, boolean administrator) {
		_users.put(userId, new User(userId, permissions, administrator));
	}

	/** Stand-in setup: registers a node type (replacing one of that name) with its property definitions. */
	public void addNodeType(String name, PropertyDef... propertyDefs) {
		_nodeTypes.put(name, new MemoryNodeType(propertyDefs.clone()));
	}

	/** Stand-in setup: a property definition for {@link #addNodeType}; requiredType is a PropertyType code. */
	public static PropertyDef propertyDef(String name, int requiredType, boolean readOnly, boolean multiple) {
		return new MemoryPropertyDef(name, requiredType, readOnly, multiple);
	}

	/** Logs in the credentials' user id with any password; an unknown user gives LoginException. */
	public Ticket login(Credentials credentials) throws LoginException, RepositoryException {
		User user = _users.get(credentials.getUserId());
		if (user == null) {
			throw new LoginException("unknown user " + credentials.getUserId());
		}
		return new MemoryTicket(user, credentials);
	}

	NodeTypeManager getNodeTypeManager() {
		return name -> {
			NodeType type = _nodeTypes.get(name);
			if (type == null) {
				throw new NoSuchNodeTypeException(name);
			}
			return type;
		};
	}

	static final class User {
		final String _name;
		final long _permissions;
		final boolean _administrator;

		User(String name, long permissions, boolean administrator) {
			_name = name;
			_permissions = permissions;
			_administrator = administrator;
		}
	}

	/** A login of one user; each getWorkspace call gives a new handle on the shared workspace tree. */
	final class MemoryTicket implements Ticket {
		final User _user;
		private final Credentials _credentials;

		MemoryTicket(User user, Credentials credentials) {
			_user = user;
			_credentials = credentials;
		}

		MemoryRepository getRepository() {
			return MemoryRepository.this;
		}

		public Workspace getWorkspace() throws RepositoryException {
			return getWorkspace(_defaultWorkspaceName);
		}

		/** An unknown workspace name throws RepositoryException. */
		public Workspace getWorkspace(String workspaceName) throws RepositoryException {
			MemoryWorkspace.Tree tree = _workspaces.get(workspaceName);
			if (tree == null) {
				throw new RepositoryException("no workspace named " + workspaceName);
			}
			return new MemoryWorkspace(this, workspaceName, tree);
		}

		public Credentials getCredentials() { return _credentials; }

		public Principal getUser() {
			return () -> _user._name;
		}
	}

	static final class MemoryNodeType implements NodeType {
		private final PropertyDef[] _propertyDefs;

		MemoryNodeType(PropertyDef[] propertyDefs) {
			_propertyDefs = propertyDefs;
		}

		public PropertyDef[] getPropertyDefs() { return _propertyDefs.clone(); }
	}

	static final class MemoryPropertyDef implements PropertyDef {
		private final String _name;
		private final int _requiredType;
		private final boolean _readOnly;
		private final boolean _multiple;

		MemoryPropertyDef(String name, int requiredType, boolean readOnly, boolean multiple) {
			_name = name;
			_requiredType = requiredType;
			_readOnly = readOnly;
			_multiple = multiple;
		}

		public String getName() { return _name; }
		public int getRequiredType() { return _requiredType; }
		public boolean isReadOnly() { return _readOnly; }
		public boolean isMultiple() { return _multiple; }
	}
}
