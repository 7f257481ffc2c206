package com.ibm.websphere.personalization.ui.rules.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * The parameters of a binding rule: the profiler it binds and the actions run per profile and
 * otherwise, each action in an order group (groups run in ascending order; the actions of one
 * group run together). Read from and written to
 * <pre>
 * &lt;bindingParams profiler="MyProfiler"&gt;
 *   &lt;bindingParamsStatement profile="Gold"&gt;
 *     &lt;action name="ShowOffers" orderGroup="1"/&gt;
 *   &lt;/bindingParamsStatement&gt;
 *   &lt;otherwiseBindingParamsStatement&gt;
 *     &lt;action name="ShowNews" orderGroup="1"/&gt;
 *   &lt;/otherwiseBindingParamsStatement&gt;
 * &lt;/bindingParams&gt;
 * </pre>
 * An empty or absent <code>profiler</code> attribute means no profiler. Actions and the profiler
 * are referenced by name.
 */
public class BindingRuleParams extends AbstractRuleParams
{
	static final String STATEMENT = "bindingParamsStatement";
	static final String OTHERWISE = "otherwiseBindingParamsStatement";

	private IBindingProfiler _profiler;
	private List _statements = new ArrayList();
	private Statement _otherwise = new Statement(null);

	/**
	 * The actions run for one profile (or otherwise, with a null profile).
	 */
	public static class Statement extends RuleArtifact
	{
		private String _profile;
		private List _actions = new ArrayList();

		public Statement(String profile)
		{
			_profile = profile;
		}

		public String getProfile()
		{
			return _profile;
		}

		/**
		 * @return the actions, a modifiable list of Action
		 */
		public List getActions()
		{
			return _actions;
		}

		public void initializeFromDOM(Element e)
		{
			_profile = e.hasAttribute("profile") ? e.getAttribute("profile") : null;
			_actions = new ArrayList();
			for (Iterator i = childElements(e, "action").iterator(); i.hasNext();)
			{
				Element a = (Element) i.next();
				String group = a.getAttribute("orderGroup");
				_actions.add(new Action(a.getAttribute("name"), group.length() == 0 ? 1 : Integer.parseInt(group)));
			}
		}

		public void generateContentsToDOM(Element e)
		{
			if (_profile != null)
				e.setAttribute("profile", _profile);
			for (Iterator i = _actions.iterator(); i.hasNext();)
			{
				Action a = (Action) i.next();
				Element ae = appendElement(e, "action");
				ae.setAttribute("name", a.getName());
				ae.setAttribute("orderGroup", Integer.toString(a.getOrderGroup()));
			}
		}
	}

	/**
	 * An action referenced by name, with its order group.
	 */
	public static class Action
	{
		private String _name;
		private int _orderGroup;

		public Action(String name, int orderGroup)
		{
			_name = name;
			_orderGroup = orderGroup;
		}

		public String getName()
		{
			return _name;
		}

		public void setName(String name)
		{
			_name = name;
		}

		public int getOrderGroup()
		{
			return _orderGroup;
		}

		public void setOrderGroup(int orderGroup)
		{
			_orderGroup = orderGroup;
		}
	}

	/**
	 * @return the per-profile statements, a modifiable list of Statement
	 */
	public List getStatements()
	{
		return _statements;
	}

	public Statement getOtherwiseStatement()
	{
		return _otherwise;
	}

	/**
	 * @return the statements and then the otherwise statement
	 */
	private List allStatements()
	{
		List all = new ArrayList(_statements);
		all.add(_otherwise);
		return all;
	}

	/**
	 * @return whether a profiler is bound or an action is referenced
	 */
	public boolean hasData()
	{
		return _profiler != null || getReferencedActionNames().length > 0;
	}

	/**
	 * @return the bound profiler, or null
	 */
	public IBindingProfiler getIBindingProfiler()
	{
		return _profiler;
	}

	/**
	 * @param typedActions action names as keys (their action types as values)
	 * @return whether an action this rule runs is among the keys
	 */
	public boolean hasTypedActions(Hashtable typedActions)
	{
		String[] names = getReferencedActionNames();
		for (int i = 0; i < names.length; i++)
		{
			if (typedActions.containsKey(names[i]))
				return true;
		}
		return false;
	}

	/**
	 * Binds another profiler (null for none). The per-profile statements are kept.
	 */
	public void replaceIBindingProfiler(IBindingProfiler profiler)
	{
		_profiler = profiler;
	}

	/**
	 * Renumbers the order groups of each statement as 1, 2, 3..., keeping their order and keeping
	 * the actions of one group together; the actions are sorted by group.
	 */
	public void resetOrderGroups()
	{
		for (Iterator s = allStatements().iterator(); s.hasNext();)
		{
			List actions = ((Statement) s.next()).getActions();
			Collections.sort(actions, new Comparator() {
				public int compare(Object a, Object b)
				{
					return Integer.compare(((Action) a).getOrderGroup(), ((Action) b).getOrderGroup());
				}
			});
			int group = 0;
			int last = 0;
			for (Iterator i = actions.iterator(); i.hasNext();)
			{
				Action a = (Action) i.next();
				if (group == 0 || a.getOrderGroup() != last)
					group++;
				last = a.getOrderGroup();
				a.setOrderGroup(group);
			}
		}
	}

	/**
	 * @return the names of the actions run, each once, in order of appearance
	 */
	public String[] getReferencedActionNames()
	{
		Set names = new LinkedHashSet();
		for (Iterator s = allStatements().iterator(); s.hasNext();)
		{
			for (Iterator i = ((Statement) s.next()).getActions().iterator(); i.hasNext();)
				names.add(((Action) i.next()).getName());
		}
		return (String[]) names.toArray(new String[names.size()]);
	}

	/**
	 * @return the bound profiler's name, or an empty array
	 */
	public String[] getReferencedProfilerNames()
	{
		return _profiler == null ? new String[0] : new String[] {_profiler.getName()};
	}

	/**
	 * Removes every action of that name and unbinds a profiler of that name.
	 */
	public void deleteReference(String reference)
	{
		if (_profiler != null && _profiler.getName().equals(reference))
			_profiler = null;
		for (Iterator s = allStatements().iterator(); s.hasNext();)
		{
			for (Iterator i = ((Statement) s.next()).getActions().iterator(); i.hasNext();)
			{
				if (((Action) i.next()).getName().equals(reference))
					i.remove();
			}
		}
	}

	/**
	 * Renames every action of the old name, and the profiler if it has that name.
	 */
	public void renameReference(String oldReference, String newReference)
	{
		if (_profiler != null && _profiler.getName().equals(oldReference))
			_profiler = new ProfilerReference(newReference);
		for (Iterator s = allStatements().iterator(); s.hasNext();)
		{
			for (Iterator i = ((Statement) s.next()).getActions().iterator(); i.hasNext();)
			{
				Action a = (Action) i.next();
				if (a.getName().equals(oldReference))
					a.setName(newReference);
			}
		}
	}

	public void initializeFromDOM(Element e)
	{
		String profiler = e.getAttribute("profiler");
		_profiler = profiler.length() == 0 ? null : new ProfilerReference(profiler);
		_statements = new ArrayList();
		for (Iterator i = childElements(e, STATEMENT).iterator(); i.hasNext();)
		{
			Statement s = new Statement(null);
			s.initializeFromDOM((Element) i.next());
			_statements.add(s);
		}
		_otherwise = new Statement(null);
		Element o = childElement(e, OTHERWISE);
		if (o != null)
			_otherwise.initializeFromDOM(o);
	}

	public void generateContentsToDOM(Element e)
	{
		e.setAttribute("profiler", _profiler == null ? "" : _profiler.getName());
		for (Iterator i = _statements.iterator(); i.hasNext();)
			((Statement) i.next()).generateContentsToDOM(appendElement(e, STATEMENT));
		_otherwise.generateContentsToDOM(appendElement(e, OTHERWISE));
	}

	/**
	 * Valid when it has data, every action is named, and per-profile statements name their
	 * profile and have a profiler to come from.
	 */
	public boolean isValid()
	{
		if (!hasData())
			return false;
		if (!_statements.isEmpty() && _profiler == null)
			return false;
		for (Iterator s = _statements.iterator(); s.hasNext();)
		{
			if (isBlank(((Statement) s.next()).getProfile()))
				return false;
		}
		String[] names = getReferencedActionNames();
		for (int i = 0; i < names.length; i++)
		{
			if (isBlank(names[i]))
				return false;
		}
		return true;
	}
}
