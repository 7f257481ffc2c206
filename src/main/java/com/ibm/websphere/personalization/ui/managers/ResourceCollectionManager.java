/*
 * Manages resource-collection artifacts kept in the personalization repository under the
 * ibmpersonalization:resourceCollection type, and builds ResourceCollection models from repository
 * resources. Lookups go through PznUtility's repository manager for that type: by path, all at
 * once, or through an XPath query on the resourceClass attribute. Results are then wrapped through
 * the inherited createObjects or the ResourceCollection constructor. A configured default
 * collection is cached in two static fields shared by every instance, so callers should load it
 * once with the context-taking getDefaultCollection before using the no-argument one.
 */
package com.ibm.websphere.personalization.ui.managers;

import com.ibm.websphere.personalization.PersConfig;
import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.ui.IArtifact;
import com.ibm.websphere.personalization.ui.PersonalizationAuthoringException;
import com.ibm.websphere.personalization.ui.PznContext;
import com.ibm.websphere.personalization.ui.PznUiConstants;
import com.ibm.websphere.personalization.ui.resources.model.ResourceCollection;
import com.ibm.websphere.personalization.ui.utils.PznUtility;
import com.ibm.websphere.query.base.QueryException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class ResourceCollectionManager extends AbstractPznManagedArtifactManager {
  private static final String COPYRIGHT =
    "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, " +
    "(C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. US Government " + 
    "Users Restricted Rights - Use, duplication or disclosure " + 
    "restricted by GSA ADP Schedule Contract with IBM Corp.";

  /**
   * Cached default collection; it stays null until getDefaultCollection(PznContext) finds the
   * configured path.
   */
  private static ResourceCollection DEFAULT_COLLECTION = null;
  /**
   * Non-null once a lookup has run without an authoring exception, and this is what stops later
   * calls from querying the repository again.
   */
  private static String DEFAULT_COLLECTION_NAME = null;
  
  private static final Logger log =
    LogFactory.getLog(ResourceCollectionManager.class);
  
  /**
   * Synchronized so only one thread at a time runs the lookup and writes the two static fields.
   */
  public static synchronized ResourceCollection getDefaultCollection(PznContext context) {
    if ( DEFAULT_COLLECTION_NAME == null ) {
      // The name stays cached after an empty lookup, so its null result is kept for the life of
      // the class. A failed lookup clears the name, so the next call tries again.
      DEFAULT_COLLECTION_NAME =
        PersConfig.getString("rulesInterface.defaultCollection", "/.personalization/collections/ibmpzn:wcmWebContentCollection");
      try {
        DEFAULT_COLLECTION = locateByPath(DEFAULT_COLLECTION_NAME, context);
        // A blank configured name that yields no collection is not reported; only a non-blank name
        // that is not found is logged.
        if ( DEFAULT_COLLECTION_NAME.trim().length() > 0 && DEFAULT_COLLECTION == null ) {
          // The exception is never thrown; it is built only to carry a message and stack trace
          // into the log, and the method still returns null.
          PersonalizationException e = new PersonalizationException("Default collection " + DEFAULT_COLLECTION_NAME + " not found");
          log.error(ResourceCollectionManager.class.getName(), "getDefaultCollection", "Could not locate default collection " + DEFAULT_COLLECTION_NAME + ", please verify the name in PersonalizationService.properties", e);
          e.printStackTrace();
        }
      }
      catch (PersonalizationAuthoringException e) {
        log.error(ResourceCollectionManager.class.getName(), "getDefaultCollection", "Error verifying default collection " + DEFAULT_COLLECTION_NAME, e);
        e.printStackTrace();
        DEFAULT_COLLECTION_NAME = null;
      }
    }
    return DEFAULT_COLLECTION;
  }
  
  /**
   * Reads the cache without loading it, so it returns null until the context-taking overload has
   * found the collection.
   */
  public static ResourceCollection getDefaultCollection() {
    return DEFAULT_COLLECTION;
  }

  /**
   * Runs the inherited checks first and then, only for collections with no predefined type,
   * requires non-blank resource, domain and manager class names of at most 240 characters each, in
   * that order, so the first failing field decides the message.
   */
  public void validate(IArtifact object, PznContext context ) throws PersonalizationAuthoringException {
    ResourceCollection collection = (ResourceCollection) object;
    super.validate(object,context) ;

    String value = null ;
    
    if ( collection.getPredefinedType() == null ) {
      // check the resource class name for validity
      value = collection.getResourceClassName();
      // Blankness uses the trimmed value, but the 240 limit counts the untrimmed length, so
      // surrounding spaces count toward it.
      if ( value == null || value.trim().length() == 0) {
        throw new PersonalizationAuthoringException("EJPVP1333E", new String[] {}, context.getLocale());
      }
      else if ( value != null && value.length() > 240) {
        // The limit itself is passed as the message argument, so the text can show 240.
        throw new PersonalizationAuthoringException("EJPVP1400E", new String[] {Integer.toString(240)}, context.getLocale());
      }
      
      value = collection.getDomainClassName();
      if ( value == null || value.trim().length() == 0) {
        throw new PersonalizationAuthoringException("EJPVP1334E", new String[] {}, context.getLocale());
      }
      else if ( value != null && value.length() > 240) {
        throw new PersonalizationAuthoringException("EJPVP1400E", new String[] {Integer.toString(240)}, context.getLocale());
      }
      
      value = collection.getManagerClassName();
      if ( value == null || value.trim().length() == 0) {
        throw new PersonalizationAuthoringException("EJPVP1335E", new String[] {}, context.getLocale());
      }
      else if ( value != null && value.length() > 240) {
        throw new PersonalizationAuthoringException("EJPVP1400E", new String[] {Integer.toString(240)}, context.getLocale());
      }
      
      // Class translator can be null, doesn't need to be checked
    }

  }
  
  protected String getDefaultObjectName(PznContext context) {
    return context.getCoreBundle().getString("defaultResourceName.resourceCollection") ;
  }
  
  /**
   * Starts every class-name field as an empty string; if such an object's predefined type is null,
   * validate rejects it until the resource, domain and manager names are filled in.
   */
  protected IArtifact createNewObject(String resourceName, PznContext context) {
    ResourceCollection object = new ResourceCollection(resourceName, context);
    updateCommonProperties(object, context);
    object.setAuthoringDomainClassName("") ;
    object.setDomainClassName("") ;
    object.setManagerClassName("") ;
    object.setResourceClassName("") ;
    object.setTranslatorClassName("") ;
    // Make sure that no key of the context's current resource is set
    object.setNoCurrentResourceKey();
    return object;
  }
  
  protected IArtifact createObject(Resource resource, PznContext context) throws PersonalizationAuthoringException {
      return new ResourceCollection(resource, context);
  }
  
  /**
   * Returns null, without throwing, when the repository has no resource at the path; only the
   * repository lookup or the model constructor can raise an authoring exception.
   */
  public static ResourceCollection locateByPath(String path, PznContext context) throws PersonalizationAuthoringException {
    Resource resource = PznUtility.getRepositoryManager(context, "ibmpersonalization:resourceCollection")
      .findById(path, context.getRequestContext());
    ResourceCollection collection = null;
    if ( resource != null ) {
      collection = new ResourceCollection(resource,context);
    }
    return collection;
  }
  
  public ResourceCollection findByPath(String nodePath, PznContext context) throws PersonalizationAuthoringException {
    return locateByPath(nodePath, context) ;
  }
  
  /**
   * Fetches every resource of the collection type and converts the enumeration through the
   * inherited createObjects.
   */
  public List getAllCollections(PznContext context) throws PersonalizationAuthoringException {
    if ( log.isEntryExitEnabled() ) {
      log.entering(ResourceCollectionManager.class.getName(),
                   "getAllCollectionResources",
                   new Object[] { context });
    }

    List collections = null;
    Enumeration resources = PznUtility.getRepositoryManager(context, "ibmpersonalization:resourceCollection")
      .findAllResources(context.getRequestContext());
    collections = createObjects(resources, context);
    
    if ( log.isEntryExitEnabled() ) {
      log.exiting(getClass().getName(), "getAllCollectionResources", collections);
    }
    
    return collections;
  }

  /**
   * Returns all collections of the given resource class, or of the default
   * content spot type if no class is given.
   * @param resourceClass Type of the resource
   * @param context the context object
   * @return Never <code>null</code>.
   * @throws PersonalizationAuthoringException if caused by authoring expcetion
   */
  public List getAllCollectionsByClass(String resourceClass, PznContext context) 
    throws PersonalizationAuthoringException {
    if ( log.isEntryExitEnabled() ) {
      log.entering(ResourceCollectionManager.class.getName(),
            "getAllCollectionsByClass",
            new Object[] { resourceClass, context });
    }
    List collections = null;
    Enumeration contentSpotEnum = null;
    try {
      String contentSpotTypeXPath = null;
      // A null, empty or whitespace-only class falls back to the default content spot type, so the
      // query always filters on some class value.
      if ( resourceClass != null && resourceClass.trim().length()>0 ) {
        contentSpotTypeXPath = 
          "// element(*, ibmpersonalization:resourceCollection) [@ibmpersonalization:resourceClass = '"+quoteXPathLiteral(resourceClass)+"']";
      }
      else {
        contentSpotTypeXPath = 
          "// element(*, ibmpersonalization:resourceCollection) [@ibmpersonalization:resourceClass = '"+PznUiConstants.DEFAULT_CONTENT_SPOT_TYPE+"']";
      }
      contentSpotEnum =
        PznUtility.getRepositoryManager(context, "ibmpersonalization:resourceCollection")
          .findResourcesByQueryString(contentSpotTypeXPath, context.getRequestContext());
    }
    catch (QueryException e) {
      e.printStackTrace(System.err);
      throw new PersonalizationAuthoringException("EJPVP1336E", new String[] {}, context.getLocale());
    }
    if (contentSpotEnum == null) {
      // A null enumeration gives the shared immutable empty list, so callers must not add to the
      // result.
      collections = Collections.EMPTY_LIST;
    }
    else {
      collections = createObjects(contentSpotEnum, context);
    }
    if ( log.isEntryExitEnabled() ) {
      log.exiting(getClass().getName(), "getAllCollectionsByClass", collections);
    }
    return collections;
  }

  /**
   * Doubles single quotes so the value can be placed inside a
   * single-quoted XPath string literal.
   */
  private static String quoteXPathLiteral(String value) {
    // Each single quote is written twice, so a'b becomes a''b, which XPath 2.0 reads as one quote
    // inside the literal; all other characters are copied unchanged.
    StringBuffer buf = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c == '\'') {
        buf.append('\'');
      }
      buf.append(c);
    }
    return buf.toString();
  }

  /**
   * Returns a List of &lt;ResourceCollection&gt; objects whose current
   * resource is available.
   * The list is never <code>null</code>.
   * 
   * @param context the context object
   * @return Never <code>null</code>
   * @throws PersonalizationAuthoringException
   */
  public List getAllUserCollectionResources(PznContext context) throws PersonalizationAuthoringException {
    if ( log.isEntryExitEnabled() ) {
      log.entering(ResourceCollectionManager.class.getName(),
                   "getAllUserCollectionResources",
                   new Object[] { context });
    }
    // get all collections
    List collections = getAllCollections(context);
    Iterator iter = collections.iterator();
    
    List result = new ArrayList();
    while (iter.hasNext()) {
      ResourceCollection collection = ((ResourceCollection)iter.next());
      // Keeps only collections whose current resource is available, in the order the repository
      // returned them, in a new mutable list.
      if(collection.isCurrentResourceAvailable()) {
        result.add(collection);
      }
    }
    
    if ( log.isEntryExitEnabled() ) {
      log.exiting(ResourceCollectionManager.class.getName(), "getAllUserCollectionResources", result);
    }
    
    return result;
  }
  
  /**
   * Returns a array of all collections in the repository.
   * 
   * @param context the context object
   * @return never null
   * @throws PersonalizationAuthoringException
   */
  public ResourceCollection[] getAllResourceCollections(PznContext context) throws PersonalizationAuthoringException{   
      if ( log.isEntryExitEnabled() ) {
          log.entering(ResourceCollectionManager.class.getName(),
                       "getAllResourceCollections",
                       new Object[] { context });
      }
      List resources=null;
      resources = getAllCollections(context);

      if ( log.isEntryExitEnabled() ) {
          log.exiting(ResourceCollectionManager.class.getName(),
                      "getAllResourceCollections",resources);
      }      
      // Copies the list into an array sized exactly to it, so an empty listing becomes a
      // zero-length array.
      return(ResourceCollection[])resources.toArray(new ResourceCollection[resources.size()]);
      
      
  }

  
}
