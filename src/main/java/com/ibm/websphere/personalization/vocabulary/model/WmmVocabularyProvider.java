/*
 * Builds the authoring vocabulary for user profiles: the properties inherited from the bean class,
 * plus one dynamic property per user attribute defined in the portal user management service, plus
 * a fixed group property. Two comma-separated configuration lists, read once at class load, decide
 * which attributes are hidden and which may be treated as multi-valued. The user management home
 * is looked up through JNDI when the class initializes and is shared by all instances.
 * getProperties walks the attribute definitions, maps each repository type name to a Java class
 * with getPropertyTypeClass, and collects the resulting PropertyImpl objects.
 */
package com.ibm.websphere.personalization.vocabulary.model;

import com.ibm.portal.um.AttributeDefinition;
import com.ibm.portal.um.PumaHome;
import com.ibm.websphere.personalization.PersConfig;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.cm.RepositoryProperties;
import com.ibm.websphere.personalization.ui.PznContext;
import com.ibm.websphere.personalization.ui.beanmr.Group;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.naming.InitialContext;

public class WmmVocabularyProvider extends DefaultVocabularyProvider
{
	private static final Logger log = LogFactory.getLog(WmmVocabularyProvider.class);
    
	/** 
	 * Contain all the attributes that should NOT be processed to build a 
	 * vocabulary 
	 */
	protected static final List HIDDEN_PROPERTIES;
    
    /**
     * Multi-value properties.
     */
    protected static final Set MV_PROPERTIES;
    
   
    
    /**
     * Runs before pumaHome is initialized, since static initializers execute in source order. A
     * blank setting yields an empty list; a RuntimeException is printed and keeps whatever tokens
     * were added before it.
     */
    static 
    {
    	HIDDEN_PROPERTIES = new ArrayList();
    	try
    	{
    		String abstractProps = PersConfig.getString("wmm.property.hide", ""); 
    		// Example: "uid, cn" gives "uid" and " cn", because tokens are split only on commas
    		// and are not trimmed.
    		for(StringTokenizer tokenizer = new StringTokenizer(abstractProps, ",", false); tokenizer.hasMoreTokens(); HIDDEN_PROPERTIES.add(tokenizer.nextToken()));
    	}
    	catch(RuntimeException ex)
    	{
    		ex.printStackTrace();
    	}
    	
    	MV_PROPERTIES = new HashSet();
    	try
    	{
    		String mvProps = PersConfig.getString("wmm.property.multivalue", ""); 
    		for(StringTokenizer tokenizer = new StringTokenizer(mvProps, ",", false); tokenizer.hasMoreTokens(); MV_PROPERTIES.add(tokenizer.nextToken()));
    	}
    	catch(RuntimeException ex)
    	{
    		ex.printStackTrace();
    	}
    }
    private static final PumaHome getPumaHome()
    {
        try
        {
            return (PumaHome) new InitialContext().lookup("portal:service/usermanagement/Puma");
        }
        catch (final Throwable e)
        {
            // Any failure, including errors, becomes an IllegalStateException; raised during class
            // initialization, it surfaces as ExceptionInInitializerError and leaves the class
            // unusable.
            throw new IllegalStateException(String.format(
                    "Error getting pumaHome Exception[%s]", e.getMessage()), e);
        }
    }
    private static final PumaHome pumaHome = getPumaHome();
	/*
     * @see com.ibm.websphere.personalization.vocabulary.model.IVocabularyProvider#getProperties(com.ibm.websphere.personalization.cache.PznContext)
     */
	public IProperty[] getProperties(PznContext pznContext) 
	{
	    if (log.isEntryExitEnabled()) log.entering(WmmVocabularyProvider.class.getName(), "getProperties", new Object[]{getBeanClass(),pznContext});
	    // Inherited bean properties come first, so they precede the repository attributes in the
	    // returned array.
	    List vocabulary = new ArrayList(Arrays.asList(super.getProperties(pznContext)));
        RepositoryProperties repositoryProperties = new RepositoryProperties(pznContext.getLocale());
        // Map additional features (dynamic) whose type is detected from backing repository 
        try
        {
            // Any exception from here on is caught below, and the properties gathered up to that
            // point are still returned, possibly without the group property.
            List attributeDefs = WmmVocabularyProvider.pumaHome.getProfile().getDefinedUserAttributeDefinitions();

            AttributeDefinition def;
            boolean multiValued = false;
            for (int i = 0; i < attributeDefs.size(); ++i)
            {
                def = (AttributeDefinition) attributeDefs.get(i);
                // Definitions lacking a name or type are skipped, so getPropertyTypeClass never
                // receives a null type from here.
                if ((def != null) && (def.getName() != null) && (def.getType() != null))
                {
                    // Allow local property to hide some WMM attributes
                    if (!getHiddenProperties().contains(def.getName()))
                    {
                        PropertyImpl vocabularyProperty = new PropertyImpl(def.getName());
                        // An attribute is multi-valued only when the repository says so and the
                        // configuration lists it; a repository multi-valued attribute missing from
                        // wmm.property.multivalue is typed as a single value.
                        multiValued = def.isMultiValued() && MV_PROPERTIES.contains(def.getName());
                        Class propertyType = getPropertyTypeClass(def.getType(), multiValued);
                        vocabularyProperty.setType(propertyType);
                        vocabularyProperty.setDynamic(true);
                        vocabularyProperty.setImplied(true);
                        // The label comes from the locale's repository property names, keyed by
                        // the attribute name.
                        vocabularyProperty.setDisplayName(repositoryProperties.getPropertyName(def.getName()));
                        // Repository attributes are not offered as query conditions.
                        vocabularyProperty.setPropertyQueryable(Boolean.FALSE);
                        vocabularyProperty.setReadOnly(def.isReadOnly());
                        vocabulary.add(vocabularyProperty);
                    }
                }
            }
            
            // Group membership is added after the attributes as a read-only property chosen with
            // the group picker.
            PropertyImpl vocabularyProperty = new PropertyImpl("ibmpzn_group");
            vocabularyProperty.setType(Group.class);
            vocabularyProperty.setDynamic(true);
            vocabularyProperty.setImplied(true);
            vocabularyProperty.setReadOnly(true);
            vocabularyProperty.setDisplayName(new RepositoryProperties(pznContext.getLocale()).getPropertyName("ibmpzn_group"));
            vocabularyProperty.setPropertyQueryable(Boolean.FALSE);
            vocabularyProperty.setPickerType("pickGroups");
            vocabulary.add(vocabularyProperty);            
        }
        catch (Exception e)
        {
            log.error("WmmVocabularyProvider", "getProperties", "Error reading wmm properties",e);
        }
        if (log.isEntryExitEnabled()) log.exiting(WmmVocabularyProvider.class.getName(), "getProperties");
        return (IProperty[])vocabulary.toArray(new IProperty[vocabulary.size()]) ;
	}
    
	/**
	 * Returns the class used for values of the given attribute type.
	 * @param attributeType property attribute type
	 * @param multiValued whether the property holds several values
	 * @return the class used for values of the given attribute type
	 */
    protected Class getPropertyTypeClass(String attributeType, boolean multiValued)
    {
        if (!multiValued)
        {
            // Int and Long both map to Long. Example: ("Int", true) returns Long[].class, while
            // ("Boolean", false) matches nothing and falls through to Object.class.
            if (attributeType.equals("DateTime"))
                return Date.class;
            if (attributeType.equals("String"))
                return String.class;
            if (attributeType.equals("Long"))
                return Long.class;
            if (attributeType.equals("Int"))
                return Long.class;
            if (attributeType.equals("Double"))
                return Double.class;
            if (attributeType.equals("Base64Binary"))
                return byte[].class;
        }
        else
        {
            if (attributeType.equals("DateTime"))
                return Date[].class;
            if (attributeType.equals("String"))
                return String[].class;
            if (attributeType.equals("Long"))
                return Long[].class;
            if (attributeType.equals("Int"))
                return Long[].class;
            if (attributeType.equals("Double"))
                return Double[].class;
            if (attributeType.equals("Base64Binary"))
                return byte[][].class;
        }
        return Object.class;
    }
	
	/**
	 * Returns the list of hidden properties.
	 * @return the hidden Repository properties
	 */
	protected List getHiddenProperties()
	{
		// Returns the shared static list itself, built once from wmm.property.hide, so every
		// instance hides the same attributes.
		return HIDDEN_PROPERTIES;
	}
}
