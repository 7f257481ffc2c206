/* Stand-in for the draft content repository API (not JCR 1.0/2.0): in-memory, for building and testing only. */
package com.ibm.icm.jcr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jcr.ItemNotFoundException;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.PathNotFoundException;
import javax.jcr.RepositoryException;
import javax.jcr.Ticket;
import javax.jcr.Workspace;
import javax.jcr.nodetype.NodeTypeManager;
import javax.jcr.query.QueryManager;

/** A ticket's handle on the shared node tree of a workspace. */
final class MemoryWorkspace implements Workspace {
	/** [path]//[ ]element(*, type)[ [@prop = 'literal']] */
	private static final Pattern QUERY = Pattern.compile(
		"(/.*?)?//\\s*element\\(\\*,\\s*([^\\s,()]+)\\s*\\)(?:\\s*\\[@([^\\s=\\]]+)\\s*=\\s*'((?:[^']|'')*)'\\s*\\])?");
	/** A character escaped in an XML name, as in _x0020_ for a space. */
	private static final Pattern ESCAPE = Pattern.compile("_x([0-9A-Fa-f]{4})_");

	final MemoryRepository.MemoryTicket _ticket;
	private final String _name;
	final Tree _tree;

	MemoryWorkspace(MemoryRepository.MemoryTicket ticket, String name, Tree tree) {
		_ticket = ticket;
		_name = name;
		_tree = tree;
	}

	public String getName() {
		return _name;
	}

	public Ticket getTicket() {
		return _ticket;
	}

	public Node getNodeByAbsPath(String absPath) throws RepositoryException {
		return new MemoryNode(this, _tree.item(_tree._root, absPath));
	}

	public Node getNodeByUuid(String uuid) throws RepositoryException {
		for (Item item : _tree.subtree(_tree._root, true)) {
			if (item._uuid.equals(uuid)) {
				return new MemoryNode(this, item);
			}
		}
		throw new ItemNotFoundException("no node with UUID " + uuid);
	}

	public NodeTypeManager getNodeTypeManager() {
		return _ticket.getRepository().getNodeTypeManager();
	}

	/** Runs the query shapes of {@link QueryManager#execute}. */
	public QueryManager getQueryManager() throws RepositoryException {
		return statement -> {
			Matcher m = QUERY.matcher(statement);
			if (!m.matches()) {
				throw new RepositoryException("unsupported query: " + statement);
			}
			List<Node> found = new ArrayList<Node>();
			Item from = _tree.find(_tree._root, m.group(1) == null ? "/" : unescape(m.group(1)));
			if (from != null) {
				String literal = (m.group(4) == null) ? null : m.group(4).replace("''", "'");
				for (Item item : _tree.subtree(from, false)) {
					if (("*".equals(m.group(2)) || m.group(2).equals(item._type))
							&& (literal == null || literal.equals(item._properties.get(m.group(3))))) {
						found.add(new MemoryNode(this, item));
					}
				}
			}
			return MemoryNode.iterate(found);
		};
	}

	public void move(String srcAbsPath, String destAbsPath) throws RepositoryException {
		Item item = _tree.item(_tree._root, srcAbsPath);
		int slash = destAbsPath.lastIndexOf('/');
		Item parent = _tree.item(_tree._root, destAbsPath.substring(0, slash + 1));
		String name = destAbsPath.substring(slash + 1);
		if (parent._children.containsKey(name)) {
			throw new RepositoryException("an item exists at " + destAbsPath);
		}
		_tree.touch();
		item._parent._children.remove(item._name);
		item._name = name;
		item._parent = parent;
		parent._children.put(name, item);
	}

	private static String unescape(String path) {
		Matcher m = ESCAPE.matcher(path);
		StringBuffer b = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(b, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
		}
		m.appendTail(b);
		return b.toString();
	}

	/**
	 * The node tree of a workspace with its locks. The first change after a save takes a snapshot
	 * of every node's state; discard puts it back in place (so node handles stay valid).
	 */
	static final class Tree {
		final Item _root = new Item(null, "nt:root", null);
		final Map<Item, MemoryNode.MemoryLock> _locks = new HashMap<Item, MemoryNode.MemoryLock>();
		private Map<Item, Item> _snapshot;

		/** The item at path below from ("/" and empty steps are skipped), or null. */
		Item find(Item from, String path) {
			for (String step : path.split("/")) {
				if (from != null && step.length() > 0) {
					from = from._children.get(step);
				}
			}
			return from;
		}

		Item item(Item from, String path) throws PathNotFoundException {
			Item item = find(from, path);
			if (item == null) {
				throw new PathNotFoundException(path);
			}
			return item;
		}

		/** The items below from, in document order, with from itself first when withFrom. */
		List<Item> subtree(Item from, boolean withFrom) {
			List<Item> items = new ArrayList<Item>();
			if (withFrom) {
				items.add(from);
			}
			for (Item child : from._children.values()) {
				items.addAll(subtree(child, true));
			}
			return items;
		}

		/** Called before each change. */
		void touch() {
			if (_snapshot == null) {
				_snapshot = new HashMap<Item, Item>();
				for (Item item : subtree(_root, true)) {
					_snapshot.put(item, new Item(item));
				}
			}
		}

		void save() {
			_snapshot = null;
		}

		void discard() {
			if (_snapshot != null) {
				for (Map.Entry<Item, Item> e : _snapshot.entrySet()) {
					e.getKey().restore(e.getValue());
				}
				_snapshot = null;
			}
		}
	}

	/** A node's state. Values: String, String[], Boolean, Calendar or byte[], none of them changed once stored. */
	static final class Item {
		final String _uuid;
		final String _type;
		String _name;
		Item _parent;
		LinkedHashMap<String, Item> _children;
		LinkedHashMap<String, Object> _properties;

		Item(String name, String type, Item parent) {
			_uuid = UUID.randomUUID().toString();
			_type = type;
			_name = name;
			_parent = parent;
			_children = new LinkedHashMap<String, Item>();
			_properties = new LinkedHashMap<String, Object>();
		}

		/** A copy of other's state. */
		Item(Item other) {
			_uuid = other._uuid;
			_type = other._type;
			restore(other);
			_children = new LinkedHashMap<String, Item>(_children);
			_properties = new LinkedHashMap<String, Object>(_properties);
		}

		void restore(Item state) {
			_name = state._name;
			_parent = state._parent;
			_children = state._children;
			_properties = state._properties;
		}

		String path() {
			if (_parent == null) {
				return "/";
			}
			String parentPath = _parent.path();
			return (parentPath.length() == 1 ? "" : parentPath) + "/" + _name;
		}
	}
}
