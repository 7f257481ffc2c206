package com.ibm.websphere.personalization.vocabulary.model;

import com.ibm.websphere.personalization.PersConfig;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.cm.CmResourceManager;
import com.ibm.websphere.personalization.resources.cm.RepositoryProperties;
import com.ibm.websphere.personalization.ui.PersonalizationAuthoringException;
import com.ibm.websphere.personalization.ui.PznContext;
import com.ibm.websphere.personalization.ui.beanmr.NodeReference;
import com.ibm.websphere.personalization.ui.beanmr.Person;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.jcr.PropertyType;
import javax.jcr.nodetype.NoSuchNodeTypeException;
import javax.jcr.nodetype.NodeType;
import javax.jcr.nodetype.NodeTypeManager;
import javax.jcr.nodetype.PropertyDef;

/**
 * Adds the property definitions of a content repository node type to the properties that
 * DefaultVocabularyProvider derives from the bean class.
 */
public class CmVocabularyProvider extends DefaultVocabularyProvider 
{
	private static final Logger log = LogFactory.getLog(CmVocabularyProvider.class);

	/** Maps a Vocabulary property name to a Repository Property name */
	protected static final Map PROPERTY_NAME_MAP = new HashMap();
	
	/** Defines which properties need to be handled as user type. */
	protected static final List USER_PROPERTIES;
	
	/** 
	 * List of fully qualified node properties. Contains all the properties
	 *  that should NOT be processed to build a vocabulary  
	 */
	protected static final List HIDDEN_PROPERTIES;
	
	static
	{
		// Populate the name map.
		// Map the cmm "authoring template" property id to the profiling property "template id"		
		PROPERTY_NAME_MAP.put("ibmcontentwcm:authoringTemplateUuid", "ibmcontentwcm:templateID");
        
        // Map the cmm keywords property id to the profiling property "profile keywords."
        PROPERTY_NAME_MAP.put("ibmcontentwcm:keywords", "ibmcontentwcm:profileKeywords");

		// Populates the USER_PROPERTIES list
		USER_PROPERTIES = new ArrayList();
		// Listed names get the Person type regardless of their repository type.
		USER_PROPERTIES.add("icm:creator");
		USER_PROPERTIES.add("icm:lastModifier");
		
		// Populates the HIDDEN_PROPERTIES list
		HIDDEN_PROPERTIES = new ArrayList();
		try
		{
			// This has no default. A RuntimeException from the lookup is only printed, which
			// leaves the list empty while class initialization still succeeds.
			String abstractProps = PersConfig.getString("cm.property.hide");
			// The add happens in the loop's update clause. StringTokenizer drops empty tokens and
			// does not trim, so "a,,b" yields "a" and "b", while "a, b" yields "a" and " b", which
			// will not match "b".
			for(StringTokenizer tokenizer = new StringTokenizer(abstractProps, ",", false); tokenizer.hasMoreTokens(); HIDDEN_PROPERTIES.add(tokenizer.nextToken()));			
		}
		catch(RuntimeException ex)
		{
			ex.printStackTrace();
		}
	}

	/** List of hidden properties. */
	private List hiddenProperties;

	/**
	 * Returns the list of hidden properties.
	 * @return the hidden Repository properties
	 */
	protected List getHiddenProperties()
	{
		// The list is built once per instance and cached. Later changes to the configuration are
		// not seen by this instance.
		if (hiddenProperties == null)
		{
			// Start with all the abstract properties
			hiddenProperties = new ArrayList(HIDDEN_PROPERTIES);

			// Also add the properties the customer wants to hide
			String hidden = PersConfig.getString("cm.property.hide." + this.getCmNodeType(), "");
			for (StringTokenizer tokenizer = new StringTokenizer(hidden,",",false); tokenizer.hasMoreTokens();)
			{
				hiddenProperties.add(tokenizer.nextToken());
			}
		}
		return hiddenProperties;
	}
	
	/**
	 * Returns true if the provided repository property is to be handled as a user property. 
	 * @param property fully qualified repository property name
	 * @return true if the provided repository property is to be handled as a user property. 
	 */
	protected boolean isUserProperty(String property)
	{
		return (USER_PROPERTIES.contains(property));
	}
	
    /**
     * Return the cache key for this cache. All instances of this type of cache are unique.
     */
    public String getCacheKey() 
    {
        // Every instance returns the same constant key, whatever node type it is configured for.
        return EMPTY_STRING;
    }
	/* (non-Javadoc)
	 * @see com.ibm.websphere.personalization.vocabulary.model.IVocabularyProvider#getProperties(com.ibm.websphere.personalization.cache.PznContext)
	 */
	public IProperty[] getProperties(PznContext pznContext) 
	{
		// Let's start with the properties coming from the class
		if (log.isEntryExitEnabled()) log.entering(CmVocabularyProvider.class.getName(), "getProperties", new Object[]{getBeanClass(), pznContext});			
		// Class properties always come first. If the repository step fails below, only these, plus
		// any repository properties added before the failure, are returned.
		List vocabulary = new ArrayList(Arrays.asList(super.getProperties(pznContext)));
			
		try
		{
			// The NodeTypeManager comes from the workspace
			NodeTypeManager nodetypemgr = pznContext.getWorkspace().getNodeTypeManager();
			String cmNodeType = getCmNodeType();
			if (log.isDebugEnabled()) log.debug("getProperties", "cmNodeType", cmNodeType);			
			// With no node type configured, only the class properties are returned, and the
			// text-search property is not added.
			if ((cmNodeType != null) && (cmNodeType.trim().length() != 0))
			{
				NodeType nodeType = nodetypemgr.getNodeType(cmNodeType);
				RepositoryProperties properties = new RepositoryProperties(pznContext.getLocale());
				PropertyDef[] jcrProperties = nodeType.getPropertyDefs();
				if (log.isDebugEnabled()) log.debug("getProperties", "JCR PropertyDefs", jcrProperties);
				for(int iIdx = 0; iIdx < jcrProperties.length; iIdx++)
				{
					// Definitions with a null or blank name are skipped.
					if((jcrProperties[iIdx] != null) && (jcrProperties[iIdx].getName() != null) && (jcrProperties[iIdx].getName().trim().length() != 0))
					{
						String jcrPropertyName = jcrProperties[iIdx].getName();
						String vocabPropertyName  = (String)PROPERTY_NAME_MAP.get(jcrPropertyName);
						if(vocabPropertyName == null)
							vocabPropertyName = jcrPropertyName;
						// A property is exposed only if a name is found for its mapped name. The
						// hidden list is matched against the raw repository name, not the mapped
						// one.
						if((properties.getPropertyName(vocabPropertyName, false) != null) && (!(getHiddenProperties().contains(jcrPropertyName))))
						{
							PropertyImpl vocabularyProperty = new PropertyImpl(jcrPropertyName);
							if(!(jcrPropertyName.equals(vocabPropertyName)))
								vocabularyProperty.setTranslationKey(vocabPropertyName);
							vocabularyProperty.setImplied(true);
							vocabularyProperty.setType(getPropertyTypeClass(jcrProperties[iIdx]));
							vocabularyProperty.setReadOnly(jcrProperties[iIdx].isReadOnly());
							vocabularyProperty.setDynamic(true);
                            // Multi-valued properties cannot be sorted on.
                            vocabularyProperty.setAllowedInSort(!jcrProperties[iIdx].isMultiple());
							// This runs after setType above, so it overrides the
							// repository-derived type.
							if(isUserProperty(jcrPropertyName))
							     vocabularyProperty.setType(Person.class);
							
							vocabulary.add(vocabularyProperty);
						}
					}
				}
                // This is always added after the node type's own properties, as a non-sortable
                // String.
                PropertyImpl vocabularyProperty = new PropertyImpl("icm:textSearch", String.class);
                vocabularyProperty.setDynamic(true);
                vocabularyProperty.setAllowedInSort(false);
                vocabulary.add(vocabularyProperty);
			}
		}
		catch (NoSuchNodeTypeException e) 
		{
			log.error(CmVocabularyProvider.class.getName(), "getProperties", "the type for this resource collection no longer exists", e);			
		} 
		catch (PersonalizationAuthoringException e) 
		{
		    log.error(CmVocabularyProvider.class.getName(), "getProperties", "caught unexpected error", e);			
		}
		
		if (log.isEntryExitEnabled()) log.exiting(CmVocabularyProvider.class.getName(), "getProperties", vocabulary);		
		return (IProperty[])vocabulary.toArray(new IProperty[vocabulary.size()]) ;
	}
	
	/**
	 * Returns the Repository Node Type (usually some sort of resource collection) supported by this provider.
	 * @return the Repository Node Type (usually some sort of resource collection) supported by this provider
	 */
	protected String getCmNodeType()
	{
		// Retrieve the NodeType property from the configuration
		if (log.isEntryExitEnabled()) log.entering(CmVocabularyProvider.class.getName(), "getCmNodeType");
		String nodeType = getConfig().getProperty("pzn/cmNodeType");
		// Configured names found in the equivalence map are replaced by their mapped value. All
		// other names are used as they are.
		if (CmResourceManager.getNodeTypeEquivalenceMap().containsKey(nodeType))
		{
			String jcrNodeType = (String)CmResourceManager.getNodeTypeEquivalenceMap().get(nodeType);
			if (log.isDebugEnabled()) log.debug("getCmNodeType", "mapping node type using legacy equivalence map", new Object[]{nodeType, jcrNodeType});			
			nodeType = jcrNodeType;
		}
		if (log.isEntryExitEnabled()) log.exiting(CmVocabularyProvider.class.getName(), "getCmNodeType", nodeType);				
		return nodeType;
	}

	/**
	 * Returns the best guess type for the passed RepositoryPropertyDefinition instance
	 * @param property JCR property definition
	 * @return the best guess type for the passed RepositoryPropertyDefinition instance
	 */
	protected Class getPropertyTypeClass(PropertyDef property)
	{
		// STRING and NAME both map to String. Any code not listed falls back to Object.class.
		switch(property.getRequiredType())
		{
		case PropertyType.STRING:
		case PropertyType.NAME:
			return String.class;

		case PropertyType.BINARY:
			return byte[].class;

		case 3:
			return Long.class;

		case 4:
			return Double.class;

		case PropertyType.DATE:
			return Date.class;

		case PropertyType.BOOLEAN:
			return Boolean.class;

		case PropertyType.REFERENCE:
			return NodeReference.class;

		default:
			return Object.class;
		}
	}
	
	/**
	 * Returns a string representation of this instance.
	 * @return a string representation of this instance.
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("[").append(CmVocabularyProvider.class.getSimpleName()).append("@").append(hashCode());
		// This runs the full node-type lookup, including the equivalence map, on each call.
		buffer.append(" cmNodeType: ").append(getCmNodeType());
		buffer.append(" supportedDynamicPropertyTypeNames:").append(getSupportedDynamicPropertyTypeNames());
		buffer.append(" isQueryable:").append(isQueryable());
		buffer.append(" supportsDynamicProperties:").append(supportsDynamicProperties());		
		buffer.append(" ").append("]");
		return buffer.toString();
	}
	
	private final String EMPTY_STRING = "";
}
