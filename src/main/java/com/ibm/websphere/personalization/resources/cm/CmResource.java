package com.ibm.websphere.personalization.resources.cm;

import com.ibm.websphere.personalization.resources.Resource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.jcr.Node;
import javax.jcr.Property;
import javax.jcr.PropertyType;
import javax.jcr.RepositoryException;

/**
 * A resource stored as a repository node: its id is the node path, its properties the node's
 * properties, with the node's UUID as the String property <code>jcr:uuid</code>.
 * <p>
 * Value types: String; String[] for a multi-valued property; Boolean; java.util.Date for a date
 * read from the repository; binary values, put as an InputStream or a byte[], are kept as bytes
 * and read as a fresh InputStream on every get. Long, double, name and reference properties read
 * as String. Putting null removes the key.
 */
public class CmResource implements Resource {
	static final String UUID_PROPERTY = "jcr:uuid";

	private String _id;
	private String _originalId;
	private Node _node;
	private final Map _properties = new HashMap();

	/** A new resource that has no node yet (its original id is null). */
	public CmResource(String id) {
		_id = id;
	}

	/** The resource of a node, its id and properties read from it. */
	public CmResource(Node node) throws RepositoryException {
		_id = node.getPath();
		Property[] properties = node.getProperties();
		for (int i = 0; i < properties.length; i++) {
			Property property = properties[i];
			Object value;
			if (property.isMultiple()) {
				value = property.getStrings();
			} else if (property.getType() == PropertyType.BINARY) {
				value = readBytes(property.getStream());
			} else if (property.getType() == PropertyType.BOOLEAN) {
				value = Boolean.valueOf(property.getBoolean());
			} else if (property.getType() == PropertyType.DATE) {
				value = property.getDate().getTime();
			} else {
				value = property.getString();
			}
			_properties.put(property.getName(), value);
		}
		setNode(node);
	}

	public String getId() {
		return _id;
	}

	public void setId(String id) {
		_id = id;
	}

	/** The id the resource is stored under, kept while setId renames it; null when not stored. */
	public String getOriginalId() {
		return _originalId;
	}

	/** The node, or null when the resource is not stored. */
	public Node getNode() {
		return _node;
	}

	/** Records the node the resource is now stored as (null: no longer stored) under its current id. */
	void setNode(Node node) {
		_node = node;
		_originalId = (node != null) ? _id : null;
		if (node != null) {
			_properties.put(UUID_PROPERTY, node.getUUID());
		}
	}

	public Object get(String key) {
		Object value = _properties.get(key);
		return (value instanceof byte[]) ? new ByteArrayInputStream((byte[]) value) : value;
	}

	public void put(String key, Object value) {
		if (value == null) {
			_properties.remove(key);
		} else if (value instanceof InputStream) {
			_properties.put(key, readBytes((InputStream) value));
		} else {
			_properties.put(key, value);
		}
	}

	public void remove(String key) {
		_properties.remove(key);
	}

	public Enumeration keys() {
		return Collections.enumeration(new ArrayList(_properties.keySet()));
	}

	public String toString() {
		return "[CmResource " + _id + "]";
	}

	private static byte[] readBytes(InputStream in) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException("can't read a binary value", e);
		}
	}
}
