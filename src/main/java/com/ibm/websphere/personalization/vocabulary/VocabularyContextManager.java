/*
 * Filters application objects and resource collections against a taxonomy category chosen for the
 * current request, and resolves vocabulary metadata for resource collections: display names for
 * dotted property paths, evaluation property types, and vocabulary providers. setCurrentContext
 * stores the category as a request attribute, and objectIsIncluded reads it back, so an unset
 * category lets everything through. Display-name lookups flow from a collection id to its content
 * resource, then through a vocabulary provider and an optional collection-parameters provider, and
 * finally into the token-matching overload. Vocabulary providers live in a static map shared by
 * all requests until cleared, while property arrays and display names are cached only as request
 * attributes.
 */
package com.ibm.websphere.personalization.vocabulary;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.resources.cm.CmResourceManager;
import com.ibm.websphere.personalization.ui.PersonalizationAuthoringException;
import com.ibm.websphere.personalization.ui.PznContext;
import com.ibm.websphere.personalization.ui.managers.AbstractPznManagedArtifact;
import com.ibm.websphere.personalization.ui.managers.ManagerProvider;
import com.ibm.websphere.personalization.ui.resources.model.ApplicationObject;
import com.ibm.websphere.personalization.ui.resources.model.ResourceCollection;
import com.ibm.websphere.personalization.util.WASUtils;
import com.ibm.websphere.personalization.utils.CmUtility;
import com.ibm.websphere.personalization.vocabulary.model.DefaultVocabularyProvider;
import com.ibm.websphere.personalization.vocabulary.model.ICollectionParametersVocabularyProvider;
import com.ibm.websphere.personalization.vocabulary.model.IProperty;
import com.ibm.websphere.personalization.vocabulary.model.IVocabularyProvider;
import com.ibm.websphere.personalization.vocabulary.model.MenuGroupType;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.jcr.Node;
import javax.jcr.Workspace;

/**
 * Manages the vocabulary context (the current category) and the vocabulary providers of resource collections.
 *
 */

public class VocabularyContextManager 
{

    public final static String COPYRIGHT = "Licensed Materials - Property of Examplesoft, " +
            "5724-E76 and 5724-E77, " +
            "(C) Copyright Examplesoft 2001, 2004 - " +
            "All Rights reserved. US Government Users Restricted Rights - " +
            "Use, duplication or disclosure restricted by GSA ADP Schedule Contract " +
            "with Examplesoft.";

    private static final Logger log = LogFactory.getLog(VocabularyContextManager.class);

    /**
     * Stores the category under the same request attribute that artifactIsIncluded reads, so it
     * must run earlier in the same request for filtering to take effect.
     */
    public static void setCurrentContext(String context, RequestContext reqContext) 
    {
        reqContext.setRequestAttribute("pzn.vocabulary.currentcontext", context);
    }
    
    public static boolean objectIsIncluded(ApplicationObject obj, RequestContext reqContext)
    {
        return artifactIsIncluded(obj, reqContext);
    }
    
    public static boolean objectIsIncluded(ResourceCollection obj, RequestContext reqContext)
    {
        return artifactIsIncluded(obj, reqContext);
    }
    
    /**
     * Resolves the request's category to a taxonomy node and checks each of the artifact's
     * category uuids against it. Every path that finds no usable category, no categories, no
     * context node or no matching uuid returns true, so filtering only excludes an artifact when a
     * matching category is found and contextShowsMembers reports false for the context node.
     */
    private static boolean artifactIsIncluded(AbstractPznManagedArtifact obj, RequestContext reqContext)
    {
        if (log.isEntryExitEnabled())
            log.entering(VocabularyContextManager.class.getName(), "artifactIsIncluded", new Object[]{(obj == null ? null : obj.getResourceName()), reqContext});
        
        boolean included = false;
        
        String currentContext = (String)reqContext.getRequestAttribute("pzn.vocabulary.currentcontext");
        if (log.isDebugEnabled())
            log.debug("artifactIsIncluded", "Current category " + currentContext);
        
        // With no category set, or no artifact to test, nothing is filtered.
        if (currentContext == null  || obj==null) 
        {
            included = true;
            if (log.isEntryExitEnabled())
                log.exiting(VocabularyContextManager.class.getName(), "artifactIsIncluded", "Default category: " + included);
        }
        else 
        {
            // A bare category name gets the default namespace, so "Sports" becomes
            // "ibmpersonalization:Sports" before it is turned into a taxonomy path.
            if (currentContext.indexOf(":") == -1)
            {
                currentContext = "ibmpersonalization:" + currentContext;
            }
            
            // The request and session application objects are exempt from category filtering
            // whenever a category is set.
            if (obj.getResourceName().equals("ibmpersonalization:aoRequest")
                    || obj.getResourceName().equals("ibmpersonalization:aoSession"))
                included = true;
            else
            {
                // The categories value may be an array of uuids or a single value; both shapes are
                // normalised into an array so the loop below handles them alike, and a missing
                // value yields an empty array and therefore inclusion.
                Object categories = obj.getResource().get("icm:categories");
                
                Object[] uuids;
                if (categories != null && categories instanceof Object[])
                    uuids = (Object[])categories;
                else if (categories != null)
                    uuids = new Object[]{categories.toString()};
                else
                    uuids = new Object[]{};
                
                Workspace workspace = CmUtility.getInstance().getWorkspace(reqContext);
                
                Node currentContextNode = null;
                try
                {
                    // currentContext is rewritten to the full taxonomy path here, e.g.
                    // "/contentRoot/icm:taxonomy/ibmpersonalization:Sports", so the debug message
                    // in the catch block shows the path that failed.
                    currentContext = getCategoryNode() + currentContext;
                    currentContextNode = workspace.getNodeByAbsPath(currentContext);
                }
                catch (Exception e)
                {
                    // error finding the context node - a problem with the context name probably
                    // set included to true to let the object be found.
                    log.debug("artifactIsIncluded", "Category node " + currentContext + " not found", e);
                    if (log.isEntryExitEnabled())
                        log.exiting(VocabularyContextManager.class.getName(), "artifactIsIncluded", "true");
                    // An unresolvable category name is treated as no filter, so a bad category
                    // never hides objects.
                    return true;
                }
                // Uuids are tried in order and the first one whose node lies under the context
                // node decides the result; a uuid that fails to resolve is logged and skipped
                // rather than ending the loop.
                for (int i = 0; i < uuids.length; i++)
                {
                    try
                    {
                        Node resultNode = workspace.getNodeByUuid(uuids[i].toString());
                        //if the category exists and (it's under our current context)
                        if (resultNode!= null && resultNode.getPath().startsWith(currentContextNode.getPath()))
                        {
                            included = contextShowsMembers(currentContextNode);
                            if (log.isEntryExitEnabled())
                                log.exiting(VocabularyContextManager.class.getName(), "artifactIsIncluded", "category match " 
                                        + resultNode.getName() +": " + included);
                            
                            return included;
                        }
                    }
                    catch (Exception e2)
                    {
                        log.error(VocabularyContextManager.class.getName(), "artifactIsIncluded", "error getting category uuid " 
                                + uuids[i].toString(), e2);
                    }
                }
                // None of the artifact's categories fell under the current category, so the
                // artifact stays visible.
                included = true;
                if (log.isEntryExitEnabled())
                    log.exiting(VocabularyContextManager.class.getName(), "artifactIsIncluded", "No match: " + included);
            }
        }
        return included;
    }

    /**
     * Absolute workspace path prefix to which the namespaced category name is appended to locate
     * its taxonomy node.
     */
    private static String getCategoryNode() 
    {
        return "/contentRoot/icm:taxonomy/";
    }
    
    public static boolean contextShowsMembers(Node familyNode)
    {
        boolean result = false;
        
        // not sure what to base result on
        
        return result;
    }
    
    /**
     * Gets the display name of a property, by executing some search queries and/or looking at BeanInfo settings.
     * Results are cached in the request.
     * @param collectionName the unique id of the collection.
     * @param propertyName the property to find the name for.
     * @param context the personalization context.
     * @return the display name of the property, <tt>propertyName</tt> if no display name is found,
     *         or null if the collection cannot be found.
     */
    public static String getPropertyDisplayName(String collectionName, String propertyName, PznContext context)
    {
        if (log.isEntryExitEnabled())
            log.entering(VocabularyContextManager.class.getName(), "getPropertyDisplayName", 
                    new Object[]{collectionName, propertyName, context});
        
        if ("".equals(collectionName) || collectionName == null)
        {
            throw new IllegalArgumentException("invalid collectionName: '" + collectionName + "'");
        }
        
        // Per-request cache keyed by collection and property, e.g.
        // "pzn.attributeCache.display.myColl.address.city"; a cached null reads as a miss, so an
        // unknown collection is looked up again on the next call.
        String propertyDisplayName = (String)context.getRequestContext().getRequestAttribute("pzn.attributeCache.display." 
                + collectionName + "." + propertyName);
        if (propertyDisplayName == null)
        {
            try
            {
                // The collection id is used both to build the resource manager and as the id to
                // find; a null from findById leaves the display name null, which is then cached
                // and returned.
                CmResourceManager manager = new CmResourceManager(collectionName);
                Resource collection = manager.findById(collectionName, context.getRequestContext());
                
                if (collection != null)
                {
                    propertyDisplayName = getPropertyDisplayName(collection, propertyName, context);
                }
                else
                {
                    if (log.isDebugEnabled())
                        log.debug("getPropertyDisplayName", "could not find collection or application object while looking for property display name");
                }
                context.getRequestContext().setRequestAttribute("pzn.attributeCache.display." 
                        + collectionName + "." + propertyName, propertyDisplayName);
            }
            catch (RuntimeException e)
            {
                log.error(VocabularyContextManager.class.getName(), "getPropertyDisplayName", 
                        "error getting collection or application object to find a property display name", e);
            }
        }
        else
        {
            if (log.isDebugEnabled())
                log.debug("getPropertyDisplayName", "got display name " + propertyDisplayName + " for " + propertyName + " from cache");
        }
        if (log.isEntryExitEnabled())
            log.exiting(VocabularyContextManager.class.getName(), "getPropertyDisplayName", 
                    propertyDisplayName);
        return propertyDisplayName;
    }
    
    /**
     * Resolves the display name through the first collection registered for the given resource
     * class; when lookup fails or no collection exists, the raw property name is returned instead.
     * Unlike the collection-id overload, results are not cached in the request here.
     */
    public static String getPropertyDisplayNameFromResourceClass(String resourceClassName, String propertyName, PznContext context)
    {
        if (log.isEntryExitEnabled())
            log.entering(VocabularyContextManager.class.getName(), "getPropertyDisplayNameFromResourceClass", 
                    new Object[]{resourceClassName, propertyName, context});
        
        List collections = null;
        try
        {
            collections = ManagerProvider.getResourceCollectionManager(context).getAllCollectionsByClass(resourceClassName, context);
        }
        catch (PersonalizationAuthoringException e)
        {
            log.error(VocabularyContextManager.class.getName(), "getPropertyDisplayNameFromResourceClass", 
                    "error getting collections based on class name", e);
        }
        
        String propertyDisplayName = null;
        if (collections != null && collections.size() != 0)
        {
            // Only the first collection of the class is consulted, so the display name depends on
            // the order the manager returns collections in.
            ResourceCollection collection = (ResourceCollection)collections.get(0);
            propertyDisplayName = getPropertyDisplayName(collection.getResource(), propertyName, context);
        }
        else
        {
            propertyDisplayName = propertyName;
            if (log.isDebugEnabled())
                log.debug("getPropertyDisplayNameFromResourceClass", "could not find collections matching resource name");
        }
            
        if (log.isEntryExitEnabled())
            log.exiting(VocabularyContextManager.class.getName(), "getPropertyDisplayNameFromResourceClass", 
                    propertyDisplayName);
        return propertyDisplayName;
    }
    
    
    /**
     * Builds the vocabulary provider for the collection plus its optional collection-parameters
     * provider, merges their properties and matches the dotted property name against them in the
     * context's locale. Never returns an empty or blank name: it falls back to propertyName.
     */
    private static String getPropertyDisplayName(Resource collection, String propertyName, PznContext context)
    {
        if (log.isEntryExitEnabled())
            log.entering(VocabularyContextManager.class.getName(), "getPropertyDisplayName2", 
                    new Object[]{collection, propertyName, context});
        
        String propertyDisplayName = null;
        
        String resourceClassName = (String)collection.get("ibmpersonalization:resourceClass");
        // The resourceClass attribute wins; the class attribute is used only when resourceClass is
        // missing or blank.
        if (resourceClassName == null || resourceClassName.trim().length() == 0)
        {
            resourceClassName = (String)collection.get("ibmpersonalization:class");
        }
        if (resourceClassName == null)
        {
            throw new IllegalStateException("resourceClassName cannot be null");
        }
        
        // The collection id doubles as the provider cache key, so repeated calls for one
        // collection reuse the same caching provider.
        IVocabularyProvider categoryProvider = createVocabularyProvider(collection.getId(), resourceClassName, getCollectionProperties(collection), context.getRequestContext());
        ICollectionParametersVocabularyProvider collectionParametersProvider = createCollectionParametersVocabularyProvider(collection);
        // Collections without a parameters provider contribute no extra properties.
        IProperty[] parameterProperties = collectionParametersProvider == null ? new IProperty[0] : collectionParametersProvider.getProperties(context);
        IProperty[] vocabularyProperties = categoryProvider.getProperties(context);
        
        List<IProperty> propertyList = new ArrayList<IProperty>();
        // Vocabulary properties are added before parameter properties; the matcher takes the first
        // name match, so a vocabulary property shadows a parameter property of the same name.
        propertyList.addAll(Arrays.asList(vocabularyProperties));
        propertyList.addAll(Arrays.asList(parameterProperties));
        
        // use the locale of the context
        propertyDisplayName = getPropertyDisplayName(propertyName, propertyList.toArray(new IProperty[0]), context.getLocale());
        
        if (propertyDisplayName == null || propertyDisplayName.trim().length() == 0)
        {
            if (log.isDebugEnabled())
                log.debug("getPropertyDisplayName2", "propertyDisplayName is null or empty, setting propertyDisplayName to propertyName", 
                        new String[]{propertyDisplayName, propertyName});
            propertyDisplayName = propertyName;
        }
        if (log.isEntryExitEnabled())
            log.exiting(VocabularyContextManager.class.getName(), "getPropertyDisplayName2", 
                    propertyDisplayName);
        return propertyDisplayName;
    }
    

	/**
	 * Returns the evaluation property type.
     * 
	 * @param propertyName The name of the template property.
	 * @param templatePropertyType The runtime time property type.
	 * @param collectionClass The collection class.
	 * @return the evaluation property type, or null if there is none
	 */
    public static String getEvaluationPropertyType(String propertyName, String templatePropertyType, String collectionClass)
    {
        if (log.isEntryExitEnabled())
            log.entering(VocabularyContextManager.class.getName(), "getEvaluationPropertyTypeJava", propertyName + " " + templatePropertyType);

	    
		String resultJava = EvaluationTypeManager.getEvaluationPropertyType(propertyName, templatePropertyType,collectionClass);
		
		if (resultJava != null)
		{
            if (log.isEntryExitEnabled())
                log.exiting(VocabularyContextManager.class.getName(), "getEvaluationPropertyTypeJava", resultJava);
		    return resultJava;
		}
			
		
		boolean isDocument = false;
		
		// Document collections are recognised by a substring test on the class, and their rules
		// come first so they override the generic content rules below.
		if ((collectionClass != null && (collectionClass.indexOf("ibmpzn:dmDocumentCollection") != -1))) {
			isDocument = true;
		}

        
		if(propertyName == null)
		{
            resultJava = null;
		}
        else if((isDocument) && propertyName.indexOf("folder") != -1) 
		{
			resultJava = "PdmResource-folder";
		} 
		else if ((isDocument) && propertyName.equals("icm:categories")) 
		{
			resultJava = "PdmResource-Category";
		}
		else if ((isDocument) && propertyName.equals("icm:label")) 
		{
			resultJava = "CmResource-name";
		}
		else if (propertyName.indexOf("folder") != -1) 
		{
			resultJava = "CmResource-folder";
		} 
		else if (propertyName.indexOf("nodeName") != -1) 
		{
			resultJava = "CmResource-name";
		}
		else if (propertyName.equals("icm:textSearch")) 
		{
			resultJava = "CmResource-textSearch";
		}
		else if (propertyName.equals("ibmcontentwcm:authoringTemplateUuid")) 
		{
			resultJava = "CmResource-WcmTemplate";
		} 
		else if (propertyName.equals("icm:categories")) 
		{
			resultJava = "CmResource-Category";
		}
		else if (propertyName.equals("ibmwcm_siteArea")) 
		{
			resultJava = "CmResource-WcmSiteArea";
		}
		else if (propertyName.equals("CmResource-Library")) 
		{
			resultJava = "CmResource-Library";
		}
		else if (propertyName.equals("CmResource-WcmSiteArea")) 
		{
			resultJava = "CmResource-WcmSiteArea";
		}
		 else if (propertyName.equals("CmResource-WcmSite")) 
		{
			resultJava = "CmResource-WcmSite";
		}
		else if (propertyName.equals("icm:language")) 
		{
			resultJava = "CmResource-Language";
        }
		else if (propertyName.equals("jcr:uuid") && collectionClass != null && (collectionClass.indexOf("ibmpzn:wcmWebContentCollection") != -1 
		        || collectionClass.indexOf("ibmpersonalization:aoWcmWebContent") != -1)) 
		{
		    resultJava = "CmResource-WebContent";
		}
		else if (propertyName.equals("ibmpzn.queryId")  && (templatePropertyType != null)) 
		{
			resultJava = "Filenet-storedQuery";
		}

        else if (propertyName.equals("fn.Folder")  && (templatePropertyType != null)) 
		{
			resultJava = "Filenet-folder";
		}
        else 
		{
		    // Unmatched properties keep their template type unchanged, which may itself be null or
		    // empty.
		    resultJava = templatePropertyType;
        }
			
		// Normalises an empty template type to null, so callers only need a null check.
		if ("".equals(resultJava))
		{
			resultJava =null;
		}
        if (log.isEntryExitEnabled())
            log.exiting(VocabularyContextManager.class.getName(), "getEvaluationPropertyTypeJava", resultJava);
	    
		return resultJava;
    }

    /**
     * Splits propertyName on dots and walks the property tree one token at a time, matching each
     * token against the current level and then descending into the matched property's nested
     * properties. Display names of the tokens are joined with dots, e.g. "address.city" with
     * "address" shown as "Address" and its nested "city" shown as "City" gives "Address.City". A
     * token that matches nothing is shown as written and ends the descent, so all later tokens
     * also appear raw.
     */
    protected static String getPropertyDisplayName(String propertyName, IProperty[] properties, Locale locale) 
    {
        if (log.isEntryExitEnabled())
            log.entering(VocabularyContextManager.class.getName(), "getPropertyDisplayName3", 
                    new Object[]{propertyName, properties});
        
        String propertyDisplayName = null;
        
        // Holds the dotted path of tokens matched so far; it only grows on a match, so after an
        // unmatched token the next token is tried on its own.
        String propertyNameAccumulator = "";

        StringTokenizer toke = new StringTokenizer(propertyName, ".");
        
        // Set when a property's name equals the whole dotted input, e.g. a property literally
        // named "a.b"; the remaining tokens are then skipped.
        boolean fullMatch = false;
        
        IProperty propertyFound = null;

        while (toke.hasMoreTokens() && !fullMatch)
        {
            String prop = toke.nextToken();
            String fullPropStringName = null;
            
            if (propertyNameAccumulator.length() > 0)
            {
                fullPropStringName = propertyNameAccumulator + "." + prop;
            }
            else
            {
                fullPropStringName = prop;
            }
            
            String propDisplayName = prop; // initially, the property name is the property display
             
            propertyFound = null;

            // A null or empty level, as left by an unmatched token or a leaf property, skips
            // matching so the token keeps its raw name.
            if (properties != null && properties.length > 0) 
            {
                for (int i = 0; i < properties.length; i++) 
                {
                	// A menu group's nested properties are appended to the end of the array being
                	// scanned, so the same loop goes on to check them and grouped properties can
                	// match at this level.
                	if (properties[i].getType() instanceof MenuGroupType) 
                	{
                		IProperty[] nestedProps = ((MenuGroupType)properties[i].getType()).getAllNestedProperties();
                		IProperty[] newProps = new IProperty[properties.length + nestedProps.length];
                		for (int j = 0; j < properties.length; j++) {
                			newProps[j] = properties[j];
                		}
                		for (int j = 0; j < nestedProps.length; j++) {
                			newProps[j + properties.length] = nestedProps[j];
                		}
                		properties = newProps;
                	}
                	// A property matches on the single token, on the matched path plus this token,
                	// or on the entire input name, and the first match in array order is used.
                	if (prop.equals(properties[i].getName()) 
                            || fullPropStringName.equals(properties[i].getName())
                            || propertyName.equals(properties[i].getName()))
                    {
                        propertyFound = properties[i];
                    	propDisplayName = properties[i].getDisplayName(locale);
                        
                        if (propertyNameAccumulator.length() > 0) 
                        {
                            propertyNameAccumulator += ".";
                        }
                        propertyNameAccumulator += prop;
                        if (propertyName.equals(properties[i].getName()))
                        {
                            if (log.isDebugEnabled())
                                log.debug("getPropertyDisplayName", "property matches entire name, ignoring remaining tokens", properties[i].getName());
                            
                            fullMatch = true;
                        }
                    
                        break;
                    }
                }
            }

            // The first token starts the result; later tokens are appended after a dot.
            if (propertyDisplayName == null || propertyDisplayName.trim().length() == 0)
            {
                if (log.isDebugEnabled())
                    log.debug("getPropertyDisplayName3", "first property of possibly nested properties, " +
                        "propertyDisplayName is null or empty, not adding '.'", new String[]{propertyDisplayName, propDisplayName});
                propertyDisplayName = propDisplayName;
            }
            else
            {
                if (log.isDebugEnabled())
                    log.debug("getPropertyDisplayName3", "nested property, adding '.'", 
                            new String[]{propertyDisplayName, propDisplayName});
                propertyDisplayName += "." + propDisplayName;
            }
            if (propertyFound != null) 
            {
            	// Menu groups expose all their nested properties while other types expose their
            	// own nested properties, and this becomes the level for the next token.
            	if (propertyFound.getType() instanceof MenuGroupType)
            	{
            		properties = ((MenuGroupType)propertyFound.getType()).getAllNestedProperties();
            	}
            	else
            	{
            		properties = propertyFound.getType().getNestedProperties();
            	}
                if (log.isDebugEnabled())
                    log.debug("getPropertyDisplayName3", "found property, nested properties", 
                            new Object[]{propertyFound, properties});
            }
            else 
            {
                // With no match there is nothing to descend into, so every remaining token keeps
                // its raw name.
                properties = null;
                if (log.isDebugEnabled())
                    log.debug("getPropertyDisplayName3", "did not find property, no nested properties");
            }
        }
        if (log.isEntryExitEnabled())
            log.exiting(VocabularyContextManager.class.getName(), "getPropertyDisplayName3", propertyDisplayName);
        return propertyDisplayName;
    }

	/**
	 * Reads the collection's stored properties stream into a Properties object; the result is
	 * never null and is empty when no stream is stored or loading fails.
	 */
	public static Properties getCollectionProperties(Resource collection)
	{
	    InputStream propertiesStream = (InputStream)collection.get("ibmpersonalization:collectionProperties");
		
		Properties props = new Properties();
		if (propertiesStream != null)
		{
			// try-with-resources closes the stream even when load throws.
			try (InputStream in = propertiesStream)
			{
				props.load(in);
			}
			catch (IOException e)
			{
			    log.error(ResourceCollection.class.getName(), "getCollectionProperties", 
			            "unable to load properties", e);
			    // in case a partial load happened.  Don't want some properties defined and some not.
			    props.clear();
			}
		}
		return props;
	}

    /**
     * Returns the vocabulary properties for a class and collection pair, cached as a request
     * attribute so providers are asked at most once per request for that pair. The provider itself
     * comes from the shared static cache, so collectionProperties only matter the first time that
     * pair is seen since the last clear.
     */
    public static IProperty[] getProperties(String collectionClassName, String collectionName, Properties collectionProperties, PznContext context) 
    {
        if (log.isEntryExitEnabled())
            log.entering(VocabularyContextManager.class.getName(), "getProperties", 
                    new Object[]{collectionClassName  , collectionName, collectionProperties, context});
    
        String attributeCacheName = VocabularyContextManager.class.getName() + ".cl." + collectionClassName 
                + ".cs." + collectionName + ".props";
        
        IProperty[] props = (IProperty[])context.getRequestContext().getRequestAttribute(attributeCacheName);
        if (props == null)
        {
            IVocabularyProvider vocabularyProvider = createVocabularyProvider(collectionName, collectionClassName, collectionProperties, 
                    context.getRequestContext()); 
            props = vocabularyProvider.getProperties(context);
            context.getRequestContext().setRequestAttribute(attributeCacheName, props);
        }
        
        if (log.isEntryExitEnabled())
            log.exiting(VocabularyContextManager.class.getName(), "getProperties", "number of properties=" + props.length);
        
        return props;    
    }
	
	/**
	 * Shared across all requests and threads; maps a key built from resource class and collection
	 * name to a CachingVocabularyProvider and is only emptied by clearVocabularProviders.
	 */
	private static Hashtable providerMap = new Hashtable();
	
	/**
	 * Forces the next createVocabularyProvider call for each key to rebuild its provider and
	 * register the collection with EvaluationTypeManager again.
	 */
	public static void clearVocabularProviders()
	{
		providerMap.clear();
	}
	
    /**
     * Returns the cached provider for the class and collection pair, or builds one by trying, in
     * order, the collection property "ibmpzn.vocabularyProvider", the same attribute on the
     * resource class's BeanInfo descriptor, and finally DefaultVocabularyProvider. A newly built
     * provider is wrapped in a CachingVocabularyProvider before being stored, so both paths return
     * the wrapper. A blank resource class is rejected before the cache is checked.
     */
    public static IVocabularyProvider createVocabularyProvider(String collectionName, String resourceClassName, Properties collectionProperties, RequestContext reqContext) 
    {
        if (log.isEntryExitEnabled())
            log.entering(VocabularyContextManager.class.getName(), "createVocabularyProvider", new Object[]{collectionName, resourceClassName, collectionProperties});
        
        if (resourceClassName == null || resourceClassName.trim().length() == 0) 
        {
            throw new IllegalArgumentException("resourceClassName cannot be null");
        }
        
        // reqContext is not part of the key, so one provider instance serves every request for the
        // same class and collection.
        String providerMapKey = VocabularyContextManager.class.getName() + ".cs." + resourceClassName + ".cl." + collectionName;
        
        IVocabularyProvider usageProvider = (IVocabularyProvider)providerMap.get(providerMapKey);
        
        if (usageProvider == null)
        {
        
            String vocabularyProviderClassName = null;
            
            if (collectionProperties != null)
                vocabularyProviderClassName = collectionProperties.getProperty("ibmpzn.vocabularyProvider");
            else
                collectionProperties = new Properties();    
            
            
            // A blank class name in the collection properties counts as unset and falls back to
            // the BeanInfo attribute.
            if (vocabularyProviderClassName == null || vocabularyProviderClassName.trim().length() == 0)
            {
            	if (log.isDebugEnabled())
            		log.debug("createVocabularyProvider", "looking for provider from BeanInfo", resourceClassName);
            	vocabularyProviderClassName = (String)getBeanInfoProperty(resourceClassName, "ibmpzn.vocabularyProvider");
            }
     
            if (log.isDebugEnabled())
            	log.debug("createVocabularyProvider", "vocabularyProviderClassName", vocabularyProviderClassName);
            
            if (vocabularyProviderClassName != null && vocabularyProviderClassName.trim().length() > 0)
            {
                usageProvider = getVocabularyProviderInstance(collectionName, resourceClassName, collectionProperties, vocabularyProviderClassName);
            }                
            
            // Covers both no configured class and a configured class that failed to load,
            // instantiate or implement the interface.
            if (usageProvider == null)
            {
                if (log.isDebugEnabled())
                    log.debug("createVocabularyProvider", "using default property provider for collection", collectionName);
                usageProvider = new DefaultVocabularyProvider();
                usageProvider.init(collectionName, resourceClassName, collectionProperties);
            }
            
            // Runs only when a provider is newly built, so each class and collection pair is
            // registered once per cache lifetime.
            EvaluationTypeManager.registerCollection(resourceClassName, collectionName, collectionProperties);
            
            CachingVocabularyProvider cachingProvider = new CachingVocabularyProvider(usageProvider);
            providerMap.put(providerMapKey, cachingProvider);
            
            if (log.isEntryExitEnabled())
                log.exiting(VocabularyContextManager.class.getName(), "createVocabularyProvider", cachingProvider);
            
            return cachingProvider;
        }
        else
        {
            if (log.isEntryExitEnabled())
                log.exiting(VocabularyContextManager.class.getName(), "createVocabularyProviderget from cache", usageProvider);
            
            return usageProvider;
        }
    }
    

	/**
	 * Resolves the resource class the same way as the private display-name overload and delegates;
	 * it returns null when the collection configures no parameters provider.
	 */
	public static ICollectionParametersVocabularyProvider createCollectionParametersVocabularyProvider(Resource collection)
	{
	    Properties collectionProperties = getCollectionProperties(collection);
	
	    String resourceClassName = (String)collection.get("ibmpersonalization:resourceClass");
	    if (resourceClassName == null || resourceClassName.trim().length() == 0)
		{
	        resourceClassName = (String)collection.get("ibmpersonalization:class");
		}
	
		return createCollectionParametersVocabularyProvider(collection.getId(), resourceClassName, collectionProperties);
	}
    

	/**
	 * Creates a fresh parameters provider on every call, with no caching. The collection property
	 * takes precedence over the BeanInfo attribute, but only a missing property, not a blank one,
	 * triggers the BeanInfo fallback. Returns null when no class is configured, the class does not
	 * implement the interface, or any exception occurs while loading or initialising it.
	 */
	public static ICollectionParametersVocabularyProvider createCollectionParametersVocabularyProvider(String collectionName, String resourceClassName,
	        Properties collectionProperties) {
	
	    String collectionParametersVocabularyProviderClassName = null;
	    if (collectionProperties != null) {
	        collectionParametersVocabularyProviderClassName = collectionProperties.getProperty("ibmpzn.collectionParametersVocabularyProvider");
	    }
	    if (collectionParametersVocabularyProviderClassName == null) {
	        collectionParametersVocabularyProviderClassName = (String) getBeanInfoProperty(resourceClassName, "ibmpzn.collectionParametersVocabularyProvider");
	    }
	
		ICollectionParametersVocabularyProvider collectionParametersVocabularyProviderInstance = null;
		
	    try {
	        if (collectionParametersVocabularyProviderClassName != null) {
	            
	        	// Loaded through the resource class loader so classes packaged with resource
	        	// applications can be found; the name is trimmed first.
	        	Object vocabularyProviderObject = 
	        	        Class.forName(collectionParametersVocabularyProviderClassName.trim(), true, WASUtils.getResourceClassLoader()).newInstance();

	        	if (vocabularyProviderObject instanceof ICollectionParametersVocabularyProvider) {
	        	    collectionParametersVocabularyProviderInstance  = (ICollectionParametersVocabularyProvider)vocabularyProviderObject;
	        	    collectionParametersVocabularyProviderInstance.init(collectionProperties);
	            }
	            else {
	                if (log.isDebugEnabled()) {
	                    log.debug("createCollectionParametersVocabularyProvider", 
	                            "IVocabularyProvider class is not an IVocabularyProvider", vocabularyProviderObject);
	                }
	            }
	        }
	        else {
	            if (log.isDebugEnabled()) {
	                log.debug("createCollectionParametersVocabularyProvider","Resource collection "+collectionName+" does not provide a collection parameters provider");
	            }
	        }
	    }
	    catch (Exception e) {
	        log.error(VocabularyContextManager.class.getName(), "createCollectionParametersVocabularyProvider",
	                "Error instantiating provider", e);
	        
	    }
		
		return collectionParametersVocabularyProviderInstance;
	}

    /**
     * Instantiates the named provider with its no-argument constructor and initialises it for the
     * collection. Returns null on class loading, instantiation, access or cast errors, or when the
     * object does not implement IVocabularyProvider, so createVocabularyProvider falls back to the
     * default; other exceptions thrown by init are not caught here and reach the caller.
     */
    private static IVocabularyProvider getVocabularyProviderInstance(String collectionName, String resourceClassName, 
            Properties collectionProperties, String usageProviderClassName) 
    {
        
        IVocabularyProvider provider = null;
        
        try
        {
            Object vocabularyProviderObject = Class.forName(usageProviderClassName.trim(), true, WASUtils.getResourceClassLoader()).newInstance();
            
            if (vocabularyProviderObject instanceof IVocabularyProvider)
            {
                provider  = (IVocabularyProvider)vocabularyProviderObject;
                provider.init(collectionName, resourceClassName, collectionProperties);
            }
            else
            {
                log.debug("getVocabularyProviderInstance", "IVocabularyProvider class is not an IVocabularyProvider", vocabularyProviderObject);
            }
        }
        catch (ClassNotFoundException e)
        {
        	 log.error(VocabularyContextManager.class.getName(), "getVocabularyProviderInstance", 
                     	"ClassNotFoundException looking for provider", e);
        }
        catch (InstantiationException e2)
        {
       	 log.error(VocabularyContextManager.class.getName(), "getVocabularyProviderInstance", 
                 	"InstantiationException looking for provider", e2);
        }
        catch (IllegalAccessException e3)
        {
       	 log.error(VocabularyContextManager.class.getName(), "getVocabularyProviderInstance", 
                 	"IllegalAccessException looking for provider", e3);
        }
        catch (ClassCastException e4)
        {
       	 log.error(VocabularyContextManager.class.getName(), "getVocabularyProviderInstance", 
                 	"ClassCastException looking for provider", e4);
        }
    
        return provider;
    }

    
    /**
     * Returns a bean info property from a class. 
     * @param className the class whose BeanInfo is read
     * @param attributeName the name of the bean descriptor attribute
     * @return the attribute value, or null if it cannot be found
     */
	private static Object getBeanInfoProperty(String className, String attributeName) {
		Object result = null;
		try
		{
			Class beanClass = Class.forName(className, true, WASUtils.getResourceClassLoader());
			
			// Introspector caches BeanInfo per class, so the cache is flushed for
			// application-object classes, making each read see their BeanInfo afresh instead of a
			// cached copy.
			if (className.startsWith("com.ibm.websphere.personalization.applicationObjects"))
			{
				Introspector.flushFromCaches(beanClass);
			}
			BeanInfo bi = Introspector.getBeanInfo(beanClass);
			BeanDescriptor bd = bi.getBeanDescriptor();
			// Returns the named attribute of the class's bean descriptor, which is null when the
			// BeanInfo does not set it.
			result = bd.getValue(attributeName);
		}
		catch (ClassNotFoundException e)
		{
		    // if it's an Workplace class then we don't consider it an problem or error if
		    // we don't find it.
		    if (! className.startsWith("com.ibm.workplace.wcm.pzn"))
		    {
		        log.error(VocabularyContextManager.class.getName(), "getBeanInfoProperty", 
		                "ClassNotFoundException looking for provider", e);
		    }
		}
		catch (NoClassDefFoundError e)
		{
		    // if it's an Workplace class then we don't consider it an problem or error if
		    // we don't find it.
		    if (! className.startsWith("com.ibm.workplace.wcm.pzn"))
		    {
		        log.error(VocabularyContextManager.class.getName(), "getBeanInfoProperty", 
		                "ClassNotFoundException looking for provider", e);
		    }
		}
		catch (IntrospectionException e2)
		{
		    log.error(VocabularyContextManager.class.getName(), "getBeanInfoProperty", 
		            "IntrospectionException looking for provider", e2);
		}
		return result;
	}

}
