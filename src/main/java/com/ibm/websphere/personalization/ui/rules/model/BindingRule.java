/*
 * A rule whose parameters are a BindingRuleParams read from a single bindingParams element. Most
 * methods cast getRuleParams() to that class and delegate to it, so they rely on initializeFromDOM
 * having installed it. It also gathers the action and profiler names the rule refers to and offers
 * one preference, stopFirstMatch.
 */
package com.ibm.websphere.personalization.ui.rules.model;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.ui.PznContext;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BindingRule extends Rule
{
	// Static declarations
	private static final String 		COPYRIGHT = "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, (C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	private static final Logger log = LogFactory.getLog(BindingRule.class);
	
	public BindingRule(com.ibm.websphere.personalization.resources.Resource resource, PznContext pcontext) 
	{
		super(resource, pcontext);
	}

	public BindingRule(String string, PznContext pcontext) 
	{
		super(string, pcontext);
	}
	
	public boolean hasData()
	{
	    if (log.isEntryExitEnabled())
	    	log.entering(BindingRule.class.getName(), "hasData");
	    	
        // The cast throws ClassCastException if the held params are not a BindingRuleParams, as it
        // does in every delegating method here.
        boolean b = ((BindingRuleParams)getRuleParams()).hasData();

	    if (log.isEntryExitEnabled())
	    	log.exiting(BindingRule.class.getName(), "hasData", new Boolean(b));
	    	
		return b;
	}
	
	public IBindingProfiler getIBindingProfiler()
	{
		return((BindingRuleParams)getRuleParams()).getIBindingProfiler();
	}
	
	public boolean hasTypedActions(Hashtable typedActions)
	{
		return((BindingRuleParams)getRuleParams()).hasTypedActions(typedActions);
	}

	public boolean isValid()
	{
	    if (log.isEntryExitEnabled())
	    	log.entering(BindingRule.class.getName(), "isValid");
	    	
	    boolean b = getRuleParams().isValid();
	    
	    if (log.isEntryExitEnabled())
	    	log.exiting(BindingRule.class.getName(), "isValid", new Boolean(b));
	    	
	    return b;
	}
	
    public void replaceIBindingProfiler(IBindingProfiler bpl) {
		((BindingRuleParams)getRuleParams()).replaceIBindingProfiler(bpl);
    }
	
	public void resetOrderGroups() {
		((BindingRuleParams)getRuleParams()).resetOrderGroups();
	}	
	
	public String[] getReferencedActionNames() {
		return((BindingRuleParams)getRuleParams()).getReferencedActionNames();
	}
	
	public String[] getReferencedProfilerNames() {
		return((BindingRuleParams)getRuleParams()).getReferencedProfilerNames();
	}
	
	public Vector getRuleReferenceNames() {
	    if (log.isEntryExitEnabled())
	    	log.entering(BindingRule.class.getName(), "getRuleReferenceNames");
	    	
	    // Action names come first, then profiler names; a null array is skipped and duplicates are
	    // kept. Example: actions {a} and profilers {p, a} give [a, p, a].
	    Vector refNames = new Vector();
		String[] names = getReferencedActionNames();
		if (names != null)
		{
			for (int i = 0; i < names.length; i++)
			{
				refNames.addElement(names[i]);
			}
		}
	    names = getReferencedProfilerNames();
		if (names != null)
		{
			for (int i = 0; i < names.length; i++)
			{
				refNames.addElement(names[i]);
			}
		}
	    if (log.isEntryExitEnabled())
	    	log.exiting(BindingRule.class.getName(), "getRuleReferenceNames", refNames);
	    	
		return refNames;
	}
	
	public void deleteReference(String reference) {
	    if (log.isEntryExitEnabled())
	    	log.entering(BindingRule.class.getName(), "deleteReference", new Object[] {reference});
	    	
		((BindingRuleParams)getRuleParams()).deleteReference(reference);
	}

	public void renameReference(String referenceOld, String referenceNew) {
	    if (log.isEntryExitEnabled())
	    	log.entering(BindingRule.class.getName(), "renameReference", new String[] {referenceOld, referenceNew});
	    	
		((BindingRuleParams)getRuleParams()).renameReference(referenceOld, referenceNew);
	}

	/**
	 * This is the only preference offered. getAvailablePrefs returns this array itself, so a
	 * caller that writes into it changes it for every instance.
	 */
	private static final String AVAILABLE_PREFS[] = 
	{
        "stopFirstMatch",
	};

	@Override
	public String[] getAvailablePrefs()
	{
	    return AVAILABLE_PREFS;
	}
    
    @Override
    protected void initializeFromDOM(Element e) 
    {
        // there is only one bindingParams element
        
        NodeList nl = e.getElementsByTagName("bindingParams");
        
        // getElementsByTagName searches all descendants, so exactly one bindingParams element
        // anywhere below the rule element is required; zero or several throw.
        if (nl.getLength() != 1)	{throw new IllegalStateException("The XML does not match that expected for binding rules");}
        
        // A fresh params object replaces any earlier one before it is filled from the element.
        _ruleParams = new BindingRuleParams();
        Element ele = (Element)nl.item(0);
        _ruleParams.initializeFromDOM(ele);
        
        // Preferences are read from the whole rule element, after the params have been built.
        prefs.initializeFromDOM(e);        
    }
}
