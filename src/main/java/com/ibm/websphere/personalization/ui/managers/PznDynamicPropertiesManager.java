/*
 * Stores and looks up dynamic property descriptors as child nodes of one holder node in a JCR
 * workspace. The holder is either a path under the repository root, given at construction, or the
 * config node from the base manager. findByPropertyName scans the holder's children for a matching
 * ibmpersonalization:propertyName value; addProperty uses that lookup to choose between syncing
 * over an existing node and adding a new child under a fresh random id, and deleteProperty uses it
 * to find what to delete. Both writes run inside a transaction wrapper that is marked
 * rollback-only on failure and committed in finally. The static helpers build a short-lived
 * manager per call and turn failures into PersonalizationAuthoringException message keys.
 */
package com.ibm.websphere.personalization.ui.managers;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.AddResourceException;
import com.ibm.websphere.personalization.resources.DeleteResourceException;
import com.ibm.websphere.personalization.resources.DuplicateResourceException;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.resources.ResourceUpdateException;
import com.ibm.websphere.personalization.resources.cm.CmResource;
import com.ibm.websphere.personalization.ui.PersonalizationAuthoringException;
import com.ibm.websphere.personalization.ui.PznContext;
import com.ibm.websphere.personalization.ui.resources.model.DynamicProperty;
import com.ibm.websphere.personalization.ui.utils.PznUtility;
import com.ibm.websphere.personalization.ui.utils.Transaction;
import com.ibm.websphere.personalization.util.PathUtil;
import com.ibm.websphere.personalization.vocabulary.model.IProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.RepositoryException;
import javax.jcr.Workspace;

/**
 * Manages Custom properties 
 */
public class PznDynamicPropertiesManager extends PznAuthoringRepositoryManager
{
	
	private static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, " +
        "(C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. " +
        "US Government Users Restricted Rights - Use, duplication or disclosure restricted " +
        "by GSA ADP Schedule Contract with IBM Corp.";

	private static final Logger log = LogFactory.getLog(PznDynamicPropertiesManager.class);

	/** 
	 * Base path components for the kinds of dynamic properties.
	 */
	public static final String DYNPROP_BASE_PATH_CATEGORY_COUNT = "catcount";
	public static final String DYNPROP_BASE_PATH_ACTION_COUNT = "actcount";
	public static final String DYNPROP_BASE_PATH_SESSION_ATTR = "ssnattr";
	public static final String DYNPROP_BASE_PATH_REQUEST_ATTR = "reqattr";
	public static final String DYNPROP_BASE_PATH_REQUEST_PARAM = "reqparam";
	public static final String DYNPROP_BASE_PATH_PORTLET_ATTRIBUTE = "portletattr";

	public static final String DYNPROP_BASE_NAME = "DYNPROP";
	public static final String INGORE_CACHE_STRING = "PZN.PropertyManagerEditor.INGORE_CACHE";

	/**
	 * A null value selects the config node as holder; otherwise the path is taken relative to the
	 * repository root. getRootPath returns this raw value, so callers get null when the config
	 * node is in use.
	 */
	private String _propertyHolderPath = null;

	/**
	 * The property holder is a container for properties of various kinds. Depending on type of resource calling, this container
	 * may change. When not overriden, the "config" node in the repository is used.
	 * <br>
	 * The property holder will hold all its property beans as immediate children of itself.
	 * <br>
	 * NOTE: the property holder path is resolved relative to the repository root "/".
	 * 
	 * @param context
	 * @param propertyHolderPath
	 */
	public PznDynamicPropertiesManager(PznContext context, String propertyHolderPath)
	{
		// The node type passed here is the same one findAllResources filters the holder's children
		// on.
		super(context, "ibmpersonalization:dynamicAttribute");
		if (log.isEntryExitEnabled())
			log.entering(PznDynamicPropertiesManager.class.getName(), "PznDynamicPropertiesManager", new Object[] { context, propertyHolderPath });
		_propertyHolderPath = propertyHolderPath;
		if (log.isEntryExitEnabled())
			log.exiting(PznDynamicPropertiesManager.class.getName(), "PznDynamicPropertiesManager");
	}

	/**
	 * A non-null holder path is joined onto "/" before the absolute lookup, so a relative value
	 * and one already starting with a slash both resolve from the root.
	 */
	protected Node getPropertyHolderNode(Workspace workspace) throws javax.jcr.RepositoryException, PersonalizationAuthoringException
	{
		Node propertyHolderNode = null;
		if (_propertyHolderPath != null)
		{
			String path = PathUtil.combinePaths("/", _propertyHolderPath);
			propertyHolderNode = workspace.getNodeByAbsPath(path);
		}
		else
		{
			propertyHolderNode = getConfigNode(workspace);
		}

		return propertyHolderNode;
	}

	/**
	 * Returns null in three cases: the name is null, no child carries that name, or reading the
	 * workspace fails. Errors are logged rather than thrown, so callers cannot tell a missing
	 * property from a repository failure.
	 */
	public Resource findByPropertyName(String propertyName, RequestContext requestContext)
	{
		if (log.isEntryExitEnabled())
			log.entering(PznDynamicPropertiesManager.class.getName(), "findByPropertyName", new Object[] { propertyName, requestContext });
		CmResource resource = null;
		if (propertyName != null)
		{
			try
			{
				Node root = getPropertyHolderNode(getWorkspace(requestContext, false));
				for (NodeIterator iter = root.getNodes(); iter.hasNext();)
				{
					Node node = iter.nextNode();
					// Children that lack this property are skipped; getProperty would throw on them.
					if (node.hasProperty("ibmpersonalization:propertyName")
						&& propertyName.equals(node.getProperty("ibmpersonalization:propertyName").getString()))
					{
						// The loop stops at the first match, so if two children carry the same
						// name, any later one is never returned. The resource gets a cloned
						// request context rather than the caller's own.
						resource = createResource(node, cloneRequestContext(requestContext));
						break;
					}
				}
				
				
			}
			catch (PersonalizationAuthoringException e)
			{
				log.error(PznDynamicPropertiesManager.class.getName(), "findByPropertyName", "can't get the config node", e);
			}
			catch (RepositoryException e)
			{
				log.error(PznDynamicPropertiesManager.class.getName(), "findByPropertyName", "can't find the property", e);
			}
		}
		if (log.isEntryExitEnabled())
			log.exiting(PznDynamicPropertiesManager.class.getName(), "findByPropertyName", resource);

		return resource;
	}

	/**
	 * Adds the descriptor, or overwrites an existing descriptor with the same property name. This
	 * is how addProperty keeps at most one node per name through this path.
	 */
	public void addProperty(DynamicProperty dynamicProperty, RequestContext requestContext) throws AddResourceException,
		DuplicateResourceException, PersonalizationAuthoringException
	{
		
		if (log.isEntryExitEnabled())
			log.entering(PznDynamicPropertiesManager.class.getName(), "addProperty", new Object[] { dynamicProperty, requestContext });
		
		Transaction txWrap = PznUtility.getTransactionWrapper(getPznContext());
		CmResource dp = (CmResource) dynamicProperty.getResource();
		try
		{
			txWrap.begin();
			// When the property already has a node, the holder is resolved in that node's
			// workspace; otherwise the request's workspace is used.
			Node parent = getPropertyHolderNode(dp.getNode() != null ? dp.getNode().getWorkspace() : getWorkspace(requestContext, false));
			if (parent == null)
			{
				throw new AddResourceException("Cannot find the root for this property");
			}
			// The lookup is by property name, not by id, so any id already set on the property is
			// replaced in both branches below.
			Resource duplicateResource = findByPropertyName(dynamicProperty.getPropertyName(), requestContext);
			if (duplicateResource != null)
			{
				// Taking the existing node's id makes the sync update that node in place. A sync
				// failure surfaces as DuplicateResourceException rather than an update error.
				dp.setId(duplicateResource.getId());
				try
				{
					super.sync(dp, requestContext);
				}
				catch (ResourceUpdateException e)
				{
					log.throwing(PznDynamicPropertiesManager.class.getName(), "addProperty", e);
					throw new DuplicateResourceException("The resource already exists");
				}
			}
			else
			{
				// New random ids are drawn until none collides with an existing child of the
				// holder, so add never targets a node that is already present.
				String nodeId = PznUtility.getRandomId();
				while (parent.hasNode(nodeId))
					nodeId = PznUtility.getRandomId();
				
				// The new id is the holder's path followed by the random child name.
				dp.setId(PznUtility.combinePaths(parent.getPath(), nodeId));
				super.add(dp, requestContext);
			}
		}
		catch (AddResourceException | DuplicateResourceException | PersonalizationAuthoringException e)
		{
			// The checked exceptions keep their type after the transaction is marked for rollback.
			// Repository and runtime failures below are converted into AddResourceException
			// carrying only the message.
			txWrap.setRollbackOnly();
			throw e;
		}
		catch (RepositoryException e)
		{
			// Every failure sets rollback before the commit in finally.
			txWrap.setRollbackOnly();
			log.debug("addProperty", "repository exception", e);
			throw new AddResourceException(e.getMessage());
		}
		catch (RuntimeException e)
		{
			txWrap.setRollbackOnly();
			log.debug("addProperty", "unexpected exception", e);
			throw new AddResourceException(e.getMessage());
		}
		finally
		{
			// Commit runs on every path, including after setRollbackOnly in a catch block, so the
			// rollback flag is the only thing separating a failed attempt from a successful one.
			txWrap.commit();
		}
		if (log.isEntryExitEnabled())
			log.exiting(PznDynamicPropertiesManager.class.getName(), "addProperty");

	}

	public void deleteProperty(String propertyName, RequestContext requestContext) throws DeleteResourceException
	{
		if (log.isEntryExitEnabled())
			log.entering(PznDynamicPropertiesManager.class.getName(), "deleteProperty", new Object[] { propertyName, requestContext });
		// The lookup happens before any transaction is started. An unknown name therefore fails
		// without beginning or committing one.
		Resource dp = findByPropertyName(propertyName, requestContext);
		if (dp == null)
		{
			throw new DeleteResourceException("no property by that name exists");
		}
		Transaction txWrap = PznUtility.getTransactionWrapper(getPznContext());
		try
		{
			txWrap.begin();
			super.delete(dp, requestContext);
		}
		catch (DeleteResourceException e)
		{
			txWrap.setRollbackOnly();
			throw e;
		}
		catch (RuntimeException e)
		{
			// Runtime failures become DeleteResourceException, the only checked type this method
			// declares.
			txWrap.setRollbackOnly();
			log.debug("deleteProperty", "unexpected exception", e);
			throw new DeleteResourceException(e.getMessage());
		}
		finally
		{
			txWrap.commit();
		}
		if (log.isEntryExitEnabled())
			log.exiting(PznDynamicPropertiesManager.class.getName(), "deleteProperty");
	}

	public String getRootPath() 
	{
		
		return _propertyHolderPath;
	}
	
	/**
	 * Results are cached per request under "pzn.attributeCache." plus cacheName; for cacheName
	 * "rules" the attribute is "pzn.attributeCache.rules". A second call with the same name in the
	 * same request returns the stored list without reading the repository. On error the result
	 * stays null and nothing is cached, so a later call tries again.
	 */
	public Enumeration findAllResources(String cacheName, RequestContext requestContext)
	{
		if (log.isEntryExitEnabled())
			log.entering(PznDynamicPropertiesManager.class.getName(), "findAllResources", new Object[] { cacheName, requestContext });
		Enumeration result = null;

		// Per-request cache
        ArrayList cachedArray = (ArrayList) requestContext.getRequestAttribute("pzn.attributeCache." + cacheName);
		
		if (cachedArray == null)
		{
			try
			{
				Node root = getPropertyHolderNode(getWorkspace(requestContext, false));
				RequestContext clonedRequestContext = cloneRequestContext(requestContext);
				ArrayList allProperties = new ArrayList();
				NodeIterator iter = root.getNodes();
				while (iter.hasNext())
				{
					Node propNode = iter.nextNode();
					// Only children of the dynamic attribute node type are kept; other children of
					// the holder are skipped.
					if (propNode.isNodeType("ibmpersonalization:dynamicAttribute"))
						allProperties.add(createResource(propNode, clonedRequestContext));
				}
				
				// The list itself is stored, and the same list backs the returned enumeration and
				// every later cached read in this request.
				requestContext.setRequestAttribute("pzn.attributeCache." + cacheName, allProperties);
				result = Collections.enumeration(allProperties);
			}
			catch (PersonalizationAuthoringException e)
			{
				log.error(PznDynamicPropertiesManager.class.getName(), "findAllResources", "can't get the configure node", e);
			}
			catch (RepositoryException e)
			{
				log.error(PznDynamicPropertiesManager.class.getName(), "findAllResources", "can't find the property", e);
			}
			
		}
		else
		{
			//loaded from cache
			result = Collections.enumeration(cachedArray);
			if (log.isDebugEnabled())
				log.debug("findAllResources", "loaded " + cachedArray.size() + " elements from cache");
		}
		
		if (log.isEntryExitEnabled())
			log.exiting(PznDynamicPropertiesManager.class.getName(), "findAllResources", result);
		
		return result;
	}

	/**
	 * Delete the dynamic property descriptor 
	 *  
	 * @param propertyHolderPath -
	 *            relative path
	 * @param propertyId
	 * @param context
	 * @throws PersonalizationAuthoringException
	 */

	public static void removeDynamicPropertyDescriptor(String propertyHolderPath, String propertyId, PznContext context)
		throws PersonalizationAuthoringException
	{
		if (log.isEntryExitEnabled())
			log.entering(PznDynamicPropertiesManager.class.getName(), "removeDynamicPropertyDescriptor", new Object[] { propertyHolderPath, propertyId, context });
		
		// Each call builds its own manager, so no holder path or state is shared between calls.
		PznDynamicPropertiesManager manager = new PznDynamicPropertiesManager(context, propertyHolderPath);
		try
		{
			// The propertyId argument is matched against the stored property name, not against a
			// node id.
			manager.deleteProperty(propertyId, context.getRequestContext());
		}
		catch (DeleteResourceException e)
		{
			// Any delete failure, including a missing property, becomes message EJPVP1339E with
			// the id as its argument.
			throw new PersonalizationAuthoringException("EJPVP1339E", new String[]
			{
				propertyId
			}, context.getLocale());
		}
		if (log.isEntryExitEnabled())
			log.exiting(PznDynamicPropertiesManager.class.getName(), "removeDynamicPropertyDescriptor", null);
	}

	/**
	 * Add the dynamic property to the descriptor. Note: The property's ID is always generated by the addProperty, so any ID set on the prop
	 * will be ignored.
	 *  
	 * @param propertyHolderPath -
	 *            relative path
	 * @param property
	 * @param context
	 * @throws PersonalizationAuthoringException
	 */

	public static void addDynamicPropertyDescriptor(String propertyHolderPath, IProperty property, PznContext context)
		throws PersonalizationAuthoringException
	{
		if (log.isEntryExitEnabled())
			log.entering(PznDynamicPropertiesManager.class.getName(), "removeDynamicPropertyDescriptor", new Object[] { propertyHolderPath, property, context });
		PznDynamicPropertiesManager manager = new PznDynamicPropertiesManager(context, propertyHolderPath);
		// Only the name, the display name in the context's locale and the type name are copied
		// from the IProperty into the new descriptor.
		DynamicProperty dynamicProperty = new DynamicProperty(context);
		
		dynamicProperty.setPropertyName(property.getName());
		dynamicProperty.setPropertyDisplayName(property.getDisplayName(context.getLocale()));
		dynamicProperty.setPropertyType(property.getType().getTypeName());
		
		try
		{
			// If a descriptor with this name already exists under the holder, addProperty
			// overwrites it rather than failing.
			manager.addProperty(dynamicProperty, context.getRequestContext());
			
		}
		catch (AddResourceException e)
		{
			e.printStackTrace(System.err);
			// Add and duplicate failures both map to EJPVP1338E with the display name, so callers
			// cannot tell them apart.
			throw new PersonalizationAuthoringException("EJPVP1338E", new String[]
			{
				property.getDisplayName(context.getLocale())
			}, context.getLocale());

		}
		catch (DuplicateResourceException e)
		{
			e.printStackTrace(System.err);

			throw new PersonalizationAuthoringException("EJPVP1338E", new String[]
			{
				property.getDisplayName(context.getLocale())
			}, context.getLocale());
		}	
		if (log.isEntryExitEnabled())
			log.exiting(PznDynamicPropertiesManager.class.getName(), "removeDynamicPropertyDescriptor", null);
	}

}
