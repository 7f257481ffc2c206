/*
 * Holds the resource collection path of an action's parameters and moves it to and from the
 * resourceCollection attribute of an XML element. Subclasses name the action type, and
 * initializeFromDOM falls back to the default collection when the attribute is empty.
 */
package com.ibm.websphere.personalization.ui.rules.model;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.ui.managers.ResourceCollectionManager;
import com.ibm.websphere.personalization.ui.resources.model.ResourceCollection;

import org.w3c.dom.Element;

public abstract class ActionTypeParams extends AbstractRuleParams
{
	// Static declarations
	private static final String 		COPYRIGHT = "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, (C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	private static final Logger log = LogFactory.getLog(ActionTypeParams.class);

    private final static String copyright =
        "Licensed Materials - Property of IBM\n\n" +
        "5724-B88\n\n" +
        "\u00a9 Copyright IBM Corp.  2001, 2002";

	/**
	 * Path of the resource collection; it is null until initializeFromDOM or setResourceCollection
	 * runs.
	 */
	protected String resourceCollection;
    
    @Override
    public void generateContentsToDOM(Element e) 
    {
        if (log.isEntryExitEnabled())
        	log.entering(ActionTypeParams.class.getName(), "generateContentsToDOM");
    	    	
        // A null or empty value writes no attribute. Reading such an element back substitutes the
        // default collection, so a round trip does not keep the empty value.
        String s = getResourceCollection();
        if ((s != null) && (s.length() > 0)) {
        	e.setAttribute("resourceCollection", s);
        }
    }
    /**
     * @return Returns the resourceCollection.
     */
    public String getResourceCollection() {
        return resourceCollection;
    }
    /**
     * @method getActionType
     */
    public abstract String getActionType();
    
    @Override
    public void initializeFromDOM(Element e) 
    {
        if (log.isEntryExitEnabled())
        	log.entering(ActionTypeParams.class.getName(), "initializeFromDOM", e);
            
    	resourceCollection = e.getAttribute("resourceCollection");
    	// DOM getAttribute returns an empty string for a missing attribute, so the length test is
    	// what catches its absence. With no default collection, the field keeps the empty string.
    	if ((resourceCollection == null) || (resourceCollection.length() == 0)) {
    		ResourceCollection defaultCollection = ResourceCollectionManager.getDefaultCollection();
    		if (defaultCollection != null) {
    			resourceCollection = defaultCollection.getResourcePath();
    		}
    	}
    }
	/**
	 * @method setResourceCollection
	 */
	public void setResourceCollection(String string) {
		resourceCollection = string;
	}


}
