package com.ibm.websphere.personalization.ui.rules.model;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.ui.PznContext;
import com.ibm.websphere.personalization.ui.managers.AbstractArtifact;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * A rule kept as a repository resource of node type {@link #NODE_TYPE}: its XML contents
 * (property {@link #CONTENTS_PROPERTY}) and the class name of the interpreter that runs it
 * (property {@link #IMPLEMENTOR_PROPERTY}).
 * <p>
 * The contents have the root <code>&lt;rule type="..."&gt;</code>, whose one child element holds
 * the rule's parameters and whose attributes hold its preferences. Setting the contents (and
 * building the rule around a resource that has contents) parses them and calls
 * {@link #initializeFromDOM(Element)} with the <code>&lt;rule&gt;</code> element;
 * {@link #prepareForSync()} writes the model back into the contents. Subclasses must not set
 * in field initialisers what initializeFromDOM sets, since it may run within this constructor.
 */
public abstract class Rule extends AbstractArtifact
{
	private static final Logger log = LogFactory.getLog(Rule.class);

	public static final String NODE_TYPE = "ibmpersonalization:rule";
	public static final String CONTENTS_PROPERTY = "ibmpersonalization:ruleContents";
	public static final String IMPLEMENTOR_PROPERTY = "ibmpersonalization:ruleImplementor";

	/** Set by initializeFromDOM; null until contents are loaded. */
	protected AbstractRuleParams _ruleParams;
	protected RulePrefs prefs = new RulePrefs(this);

	/**
	 * The rule of a resource; its contents, if any, are loaded.
	 */
	public Rule(Resource resource, PznContext context)
	{
		super(resource, context);
		String contents = getContents();
		if (contents != null && contents.trim().length() > 0)
			load(contents);
	}

	/**
	 * A new rule with no contents.
	 */
	public Rule(String resourcePath, PznContext context)
	{
		super(resourcePath, context);
	}

	public AbstractRuleParams getRuleParams()
	{
		return _ruleParams;
	}

	public RulePrefs getPrefs()
	{
		return prefs;
	}

	/**
	 * @return the names of the preferences this rule type keeps as attributes of its
	 *         <code>&lt;rule&gt;</code> element
	 */
	public abstract String[] getAvailablePrefs();

	/**
	 * Builds the params (and reads the preferences) from the <code>&lt;rule&gt;</code> element.
	 */
	protected abstract void initializeFromDOM(Element ruleElement);

	public String getImplementor()
	{
		return (String) get(IMPLEMENTOR_PROPERTY);
	}

	public void setImplementor(String className)
	{
		put(IMPLEMENTOR_PROPERTY, className);
	}

	/**
	 * @return the stored XML contents, or null for a rule that has none
	 */
	public String getContents()
	{
		return (String) get(CONTENTS_PROPERTY);
	}

	/**
	 * Parses the XML, loads the model from its <code>&lt;rule&gt;</code> element and stores it.
	 * 
	 * @throws IllegalArgumentException if the XML cannot be parsed
	 */
	public void setContents(String xml)
	{
		load(xml);
		put(CONTENTS_PROPERTY, xml);
	}

	private void load(String xml)
	{
		if (log.isDebugEnabled())
			log.debug("load", "contents", xml);
		initializeFromDOM(parse(xml));
	}

	/**
	 * Writes the model back into the contents: the params element (the first element child of
	 * <code>&lt;rule&gt;</code>) is emptied and filled by the params, and the preferences are
	 * written as attributes of <code>&lt;rule&gt;</code>. The other attributes of
	 * <code>&lt;rule&gt;</code> are kept. Does nothing while no contents are loaded.
	 */
	public void prepareForSync()
	{
		if (_ruleParams == null)
			return;
		Element rule = parse(getContents());
		Element params = RuleArtifact.childElement(rule, null);
		while (params.getFirstChild() != null)
			params.removeChild(params.getFirstChild());
		while (params.getAttributes().getLength() > 0)
			params.removeAttributeNode((Attr) params.getAttributes().item(0));
		_ruleParams.generateContentsToDOM(params);
		prefs.generateContentsToDOM(rule);
		put(CONTENTS_PROPERTY, serialize(rule.getOwnerDocument()));
	}

	private static Element parse(String xml)
	{
		try
		{
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement();
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("The rule contents are not well-formed XML: " + e.getMessage(), e);
		}
	}

	private static String serialize(Document doc)
	{
		try
		{
			doc.setXmlStandalone(true);
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			StringWriter w = new StringWriter();
			t.transform(new DOMSource(doc), new StreamResult(w));
			return w.toString();
		}
		catch (Exception e)
		{
			throw new IllegalStateException("The rule contents cannot be written: " + e.getMessage(), e);
		}
	}

	/**
	 * Rules define no error texts of their own.
	 * 
	 * @return null
	 */
	public String getErrorTextKey(int errorCode)
	{
		return null;
	}

	public String getResourceNodeType()
	{
		return NODE_TYPE;
	}
}
