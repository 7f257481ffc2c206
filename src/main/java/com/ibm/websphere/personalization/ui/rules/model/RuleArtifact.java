package com.ibm.websphere.personalization.ui.rules.model;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A part of a rule's model that reads itself from, and writes itself to, its own XML element.
 * The caller finds or creates the element; the part reads or sets its attributes and children.
 */
public abstract class RuleArtifact
{
	/**
	 * Reads this part from its element.
	 */
	public abstract void initializeFromDOM(Element e);

	/**
	 * Writes this part into its element, which the caller has created empty.
	 */
	public abstract void generateContentsToDOM(Element e);

	/**
	 * The child elements of <code>parent</code> with the given tag name (every child element when
	 * the name is null), in document order. Only direct children are returned.
	 */
	static List childElements(Element parent, String name)
	{
		List result = new ArrayList();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n.getNodeType() == Node.ELEMENT_NODE && (name == null || name.equals(n.getNodeName())))
				result.add(n);
		}
		return result;
	}

	/**
	 * The first child element of <code>parent</code> with the given tag name, or null.
	 */
	static Element childElement(Element parent, String name)
	{
		List l = childElements(parent, name);
		return l.isEmpty() ? null : (Element) l.get(0);
	}

	/**
	 * Appends a new, empty element of the given tag name to <code>parent</code>.
	 */
	static Element appendElement(Element parent, String name)
	{
		return (Element) parent.appendChild(parent.getOwnerDocument().createElement(name));
	}
}
