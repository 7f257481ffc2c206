/* Stand-in for the draft content repository API (not JCR 1.0/2.0): in-memory, for building and testing only. */
package com.ibm.icm.jcr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jcr.ItemNotFoundException;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.PathNotFoundException;
import javax.jcr.Property;
import javax.jcr.PropertyType;
import javax.jcr.RepositoryException;
import javax.jcr.Workspace;
import javax.jcr.access.AccessDeniedException;
import javax.jcr.lock.Lock;

/**
 * A handle on a node, obtained through one workspace handle (so through one ticket). Changes are
 * made at once in the shared tree and stay unsaved until save(); refresh(false) discards them.
 * The UUID is also the String property "jcr:uuid" (setting that property is ignored).
 */
final class MemoryNode implements Node {
	private static final String UUID_PROPERTY = "jcr:uuid";

	private final MemoryWorkspace _workspace;
	private final MemoryWorkspace.Item _item;

	MemoryNode(MemoryWorkspace workspace, MemoryWorkspace.Item item) {
		_workspace = workspace;
		_item = item;
	}

	static NodeIterator iterate(List<Node> nodes) {
		final Iterator<Node> it = nodes.iterator();
		return new NodeIterator() {
			public boolean hasNext() {
				return it.hasNext();
			}

			public Node nextNode() {
				return it.next();
			}
		};
	}

	public String getName() {
		return (_item._parent == null) ? "" : _item._name;
	}

	public String getPath() {
		return _item.path();
	}

	public String getUUID() {
		return _item._uuid;
	}

	public Workspace getWorkspace() { return _workspace; }

	public Node getParent() throws RepositoryException {
		if (_item._parent == null) {
			throw new ItemNotFoundException("the root node has no parent");
		}
		return new MemoryNode(_workspace, _item._parent);
	}

	public boolean isNodeType(String nodeTypeName) throws RepositoryException {
		// Only the exact type name the node was added with matches here; in the content
		// repository, isNodeType also answers true for the types that type inherits from.
		return nodeTypeName.equals(_item._type);
	}

	/** The children, in the order they were added (a moved node goes last). */
	public NodeIterator getNodes() throws RepositoryException {
		List<Node> nodes = new ArrayList<Node>();
		for (MemoryWorkspace.Item child : _item._children.values()) {
			nodes.add(new MemoryNode(_workspace, child));
		}
		return iterate(nodes);
	}

	public boolean hasNode(String relPath) throws RepositoryException {
		return _workspace._tree.find(_item, relPath) != null;
	}

	public Node getNode(String relPath) throws RepositoryException {
		return new MemoryNode(_workspace, _workspace._tree.item(_item, relPath));
	}

	/**
	 * Any node type name is accepted. A missing parent throws PathNotFoundException, an existing
	 * node of that name RepositoryException.
	 */
	public Node addNode(String relPath, String nodeTypeName) throws RepositoryException {
		int slash = relPath.lastIndexOf('/');
		MemoryWorkspace.Item parent = _workspace._tree.item(_item, relPath.substring(0, slash + 1));
		String name = relPath.substring(slash + 1);
		if (parent._children.containsKey(name)) {
			throw new RepositoryException("an item exists at " + relPath + " below " + getPath());
		}
		_workspace._tree.touch();
		MemoryWorkspace.Item child = new MemoryWorkspace.Item(name, nodeTypeName, parent);
		parent._children.put(name, child);
		return new MemoryNode(_workspace, child);
	}

	public void remove() throws RepositoryException {
		_workspace._tree.touch();
		_item._parent._children.remove(_item._name);
	}

	public void save() throws RepositoryException {
		// This save clears the one snapshot of the shared tree, so it commits the pending changes
		// made through every ticket's handle on this workspace. In the content repository, a
		// ticket's save writes only the changes that ticket made.
		_workspace._tree.save();
	}

	public void refresh(boolean keepChanges) throws RepositoryException {
		if (!keepChanges) {
			// This discard rolls back the whole shared tree to its last save, undoing the pending
			// changes made through every ticket's handle. In the content repository,
			// refresh(false) drops only the calling ticket's own pending changes.
			_workspace._tree.discard();
		}
	}

	public boolean hasProperty(String name) throws RepositoryException {
		return UUID_PROPERTY.equals(name) || _item._properties.containsKey(name);
	}

	public Property getProperty(String name) throws RepositoryException {
		Object value = UUID_PROPERTY.equals(name) ? _item._uuid : _item._properties.get(name);
		if (value == null) {
			throw new PathNotFoundException(getPath() + " has no property " + name);
		}
		return new MemoryProperty(name, value);
	}

	/** "jcr:uuid" first, then the others in the order they were first set. */
	public Property[] getProperties() throws RepositoryException {
		List<Property> properties = new ArrayList<Property>();
		properties.add(new MemoryProperty(UUID_PROPERTY, _item._uuid));
		for (Map.Entry<String, Object> e : _item._properties.entrySet()) {
			properties.add(new MemoryProperty(e.getKey(), e.getValue()));
		}
		return properties.toArray(new Property[properties.size()]);
	}

	public void setProperty(String name, String value) throws RepositoryException {
		set(name, value);
	}

	public void setProperty(String name, String[] values) throws RepositoryException {
		set(name, (values == null) ? null : values.clone());
	}

	public void setProperty(String name, boolean value) throws RepositoryException {
		set(name, Boolean.valueOf(value));
	}

	public void setProperty(String name, InputStream value) throws RepositoryException {
		if (value == null) {
			set(name, null);
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			int n;
			while ((n = value.read(buffer)) >= 0) {
				bytes.write(buffer, 0, n);
			}
		} catch (IOException e) {
			throw new RepositoryException("can't read the value of " + name, e);
		}
		set(name, bytes.toByteArray());
	}

	private void set(String name, Object value) {
		if (!UUID_PROPERTY.equals(name)) {
			_workspace._tree.touch();
			if (value == null) {
				_item._properties.remove(name);
			} else {
				_item._properties.put(name, value);
			}
		}
	}

	/** True when the ticket user holds all the bits asked. */
	public boolean isGranted(long permissions) {
		return (_workspace._ticket._user._permissions & permissions) == permissions;
	}

	public boolean hasLocks() throws RepositoryException {
		return _workspace._tree._locks.containsKey(_item);
	}

	public Lock[] getLocks() throws RepositoryException {
		Lock lock = _workspace._tree._locks.get(_item);
		return (lock == null) ? new Lock[0] : new Lock[] { lock };
	}

	/** Only this node: deep and sessionScoped are not used. Locks are kept apart from save and refresh. */
	public Lock lock(boolean deep, boolean sessionScoped, int lockType) throws RepositoryException {
		String user = _workspace._ticket._user._name;
		MemoryLock lock = _workspace._tree._locks.get(_item);
		if (lock == null) {
			lock = new MemoryLock(user, lockType);
			_workspace._tree._locks.put(_item, lock);
		} else if (!lock.getOwner().equals(user)) {
			throw new AccessDeniedException(getPath() + " is locked by " + lock.getOwner());
		}
		return lock;
	}

	/** The lock must be this node's (one from getLocks()). */
	public void unlock(Lock lock) throws RepositoryException {
		MemoryRepository.User user = _workspace._ticket._user;
		if (!user._administrator && !user._name.equals(lock.getOwner())) {
			throw new AccessDeniedException(user._name + " may not remove the lock of " + lock.getOwner());
		}
		_workspace._tree._locks.remove(_item);
	}

	static final class MemoryLock implements Lock {
		private final String _owner;
		private final int _type;

		MemoryLock(String owner, int type) {
			_owner = owner;
			_type = type;
		}

		public String getOwner() { return _owner; }
		public int getType() { return _type; }
	}

	/** A property's value when it was read; each getter throws RepositoryException for a value of another type. */
	static final class MemoryProperty implements Property {
		private final String _name;
		private final Object _value;

		MemoryProperty(String name, Object value) {
			_name = name;
			_value = value;
		}

		public String getName() { return _name; }

		public int getType() {
			return (_value instanceof Boolean) ? PropertyType.BOOLEAN
				: (_value instanceof Calendar) ? PropertyType.DATE
				: (_value instanceof byte[]) ? PropertyType.BINARY : PropertyType.STRING;
		}

		public boolean isMultiple() {
			return _value instanceof String[];
		}

		public String getString() throws RepositoryException {
			return (String) as(String.class);
		}

		public String[] getStrings() throws RepositoryException {
			return ((String[]) as(String[].class)).clone();
		}

		public boolean getBoolean() throws RepositoryException {
			return ((Boolean) as(Boolean.class)).booleanValue();
		}

		public Calendar getDate() throws RepositoryException {
			return (Calendar) ((Calendar) as(Calendar.class)).clone();
		}

		public InputStream getStream() throws RepositoryException {
			return new ByteArrayInputStream((byte[]) as(byte[].class));
		}

		private Object as(Class<?> type) throws RepositoryException {
			if (!type.isInstance(_value)) {
				throw new RepositoryException("property " + _name + " is not of type " + type.getSimpleName());
			}
			return _value;
		}
	}
}
