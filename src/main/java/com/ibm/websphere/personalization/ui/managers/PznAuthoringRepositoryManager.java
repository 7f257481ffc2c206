package com.ibm.websphere.personalization.ui.managers;

import com.ibm.icm.jcr.Ticket;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.AddResourceException;
import com.ibm.websphere.personalization.resources.DeleteResourceException;
import com.ibm.websphere.personalization.resources.DuplicateResourceException;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.resources.ResourceUpdateException;
import com.ibm.websphere.personalization.resources.cache.CacheManager;
import com.ibm.websphere.personalization.resources.cm.CmResource;
import com.ibm.websphere.personalization.resources.cm.CmResourceManager;
import com.ibm.websphere.personalization.resources.cm.ParentResourceNotFoundException;
import com.ibm.websphere.personalization.resources.cm.ResourceAlreadyExistsException;
import com.ibm.websphere.personalization.ui.LockException;
import com.ibm.websphere.personalization.ui.PersonalizationAuthoringException;
import com.ibm.websphere.personalization.ui.PznContext;
import com.ibm.websphere.personalization.ui.utils.PznUtility;
import com.ibm.websphere.personalization.util.PathUtil;
import com.ibm.websphere.personalization.utils.CmUtility;
import com.ibm.websphere.personalization.utils.WorkspaceNotFoundException;
import com.ibm.websphere.query.base.Query;
import com.ibm.websphere.query.base.QueryException;
import com.ibm.websphere.query.base.SelectQuery;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

import javax.jcr.ItemNotFoundException;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.PathNotFoundException;
import javax.jcr.RepositoryException;
import javax.jcr.UnsupportedRepositoryOperationException;
import javax.jcr.Workspace;
import javax.jcr.access.AccessDeniedException;
import javax.jcr.lock.Lock;
import javax.servlet.http.HttpSession;

/**
 * Resource manager for personalization authoring. It works in the context's workspace when a
 * PznContext is set and otherwise in a workspace picked by setUsingContentWorkspace. Changes made
 * through it invalidate the cache entry for the resource id, and it tracks the locks it creates in
 * an HTTP session set.
 */
public class PznAuthoringRepositoryManager extends CmResourceManager implements IRepositoryManager
{
	private final static String COPYRIGHT   = "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, " +
		                                        "(C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government " +
		                                        "Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP " +
		                                        "Schedule Contract with Example Corp.";
	
	private static final Logger log = LogFactory.getLog(PznAuthoringRepositoryManager.class);
	private PznContext _pznContext = null;
	/**
	 * Only read when _pznContext is null, so with a context set this flag changes the cache key
	 * but not the workspace.
	 */
	private boolean usingContentWorkspace = false;

	
	/**
	 * If the context is passed as null, the default service context will be used.
	 * 
	 * @param context the context to work in.
	 */
	public PznAuthoringRepositoryManager(PznContext context)
	{
		this(context, null);
	}
	
	public PznAuthoringRepositoryManager(PznContext context, String typeName)
	{
		// The same typeName is passed as both super arguments. The one-argument constructor passes
		// null for both.
		super(typeName, typeName);
		_pznContext = context;
		
		if (log.isEntryExitEnabled())
		{
			log.exiting(PznAuthoringRepositoryManager.class.getName(), "PznAuthoringRepositoryManager");
		}
	}

	/**
	 * @see com.ibm.websphere.personalization.resources.ResourceManager#findByUuid(java.lang.String)
	 *
	 * This implementation returns the resource for the JCR node with the
	 * given UUID, if it matches the resource node type.
	 * If no eligible node can be found by UUID, this method returns null. 
	 */
	public Resource findByUuid(String uuid, RequestContext context) throws UnsupportedOperationException
	{
		if (log.isEntryExitEnabled())
		{
			log.entering(PznAuthoringRepositoryManager.class.getName(), "findByUuid", new Object[] { uuid, context });
		}

		Resource resource = null;
		
		if ( uuid != null )
		{
			try
			{
				// Precedence is the context's workspace, then the content workspace if the flag is
				// set, then the rules workspace.
				javax.jcr.Workspace workspace = getWorkspace(context, false);
				Node node = workspace.getNodeByUuid(uuid);
				
				// A null resource node type accepts a node of any type.
				if ( node != null && getResourceNodeType() != null && !node.isNodeType(getResourceNodeType()) )
				{
					// do not find nodes of another type
					if ( log.isDebugEnabled() )
						log.debug("findByUuid", "types do not match");
					node = null;
				}
				
				if ( node != null )
				{
					resource = convertNodeToResource(node, cloneRequestContext(context));
				}
			}
			catch (UnsupportedRepositoryOperationException e)
			{
				log.debug("findByUuid", "unsupported repository operation", e);
				throw new UnsupportedOperationException(e.getMessage());
			}
			catch (ItemNotFoundException e)
			{
				if ( log.isDebugEnabled() )
					log.debug("findByUuid", "item not found by uuid");
			}
			catch (RepositoryException e)
			{
				if ( log.isDebugEnabled() )
					log.debug("findByUuid", "repository exception", e);
			}
		}
		
		if (log.isEntryExitEnabled())
		{
			log.exiting(PznAuthoringRepositoryManager.class.getName(), "findByUuid", resource);
		}

		return resource;
	}

	/**
	 * Find all child resources in the default root.
	 * 
	 * @param context context the context to work in.
	 * @return the child resources in the default root.
	 */
	public Enumeration findAllResources(RequestContext context)
	{
		return findAllResources(getRootPath(), context);
	}

	/**
	 * Find all child resources in the default root.
	 * 
	 * @param context context the context to work in.
	 * @return the child resources in the default root.
	 */
	public Enumeration findAllResourcesInPath(RequestContext context)
	{
		return findAllResourcesInPath(getRootPath(), context);
	}
	
	/**
	 * Find all child resource in the given path.
	 * 
	 * @param context context the context to work in.
	 * @return the child resources in the given path.
	 */
	public Enumeration findAllResourcesInPath(String path, RequestContext context)
	{
		if (log.isEntryExitEnabled())
		{
			log.entering(PznAuthoringRepositoryManager.class.getName(), "findAllResourcesInPath", new Object[] { path, context });
		}

		Enumeration foundResources = null;

		Vector resultVector = new Vector();
		
		try
		{
			Workspace workspace = getWorkspace(context, false);
			// The children of the node at the path are listed directly, without a query, so
			// nothing past the first level is examined.
			Node rootNode = workspace.getNodeByAbsPath(PathUtil.getAbsPath(path));
			NodeIterator iterator = rootNode.getNodes();
			
			RequestContext clonedContext = cloneRequestContext(context);
			String authoringResourceNodeType = getResourceNodeType();
			// A blank node type counts as no type, so every child is accepted.
			if (authoringResourceNodeType != null && authoringResourceNodeType.trim().length() == 0)
			{
				authoringResourceNodeType = null;
			}
			
			while (iterator.hasNext())
			{
				Node candidateNode = iterator.nextNode();
				if (authoringResourceNodeType != null && !candidateNode.isNodeType(getResourceNodeType()))
				{
					continue;
				}
				
				// One cloned context is shared by all conversions. Children that convert to null
				// are dropped.
				Resource resource = convertNodeToResource(candidateNode, clonedContext);
				
				if (resource != null)
				{
					resultVector.add(resource);
				}
			}
			foundResources = resultVector.elements();
		}
		catch (RepositoryException e)
		{
			log.error(PznAuthoringRepositoryManager.class.getName(), "findAllResourcesInPath", "unable to get nodes", e);
			foundResources = new Enumeration()
			{
				public boolean hasMoreElements()
				{
					return false;
				}
				
				public Object nextElement()
				{
					return null;
				}
			};
		}
		catch (RuntimeException e)
		{
			log.error(PznAuthoringRepositoryManager.class.getName(), "findAllResourcesInPath", "unable to get nodes", e);
			foundResources = new Enumeration()
			{
				public boolean hasMoreElements()
				{
					return false;
				}
				
				public Object nextElement()
				{
					return null;
				}
			};
		}
		
		if (log.isEntryExitEnabled())
		{
			log.exiting(PznAuthoringRepositoryManager.class.getName(), "findAllResourcesInPath", new Object[] { resultVector, new Integer(resultVector.size()) });
		}
		return foundResources;
	}

	/**
	 * Find all child resources of the given path.
	 * 
	 * @param path the path to work in.
	 * @param context the context to work in.
	 * @return the child resources of the given path found by query, or all resources
	 * if no path is given; an empty enumeration if the query fails
	 */
	public Enumeration findAllResources(String path, RequestContext context)
	{
		Enumeration foundResources = null;
		try
		{
			// A null or blank path runs an unconditioned SelectQuery instead of a path query.
			if ((path == null) || (path.trim().length() == 0))
			{
				Query query = new SelectQuery();
				foundResources = findResourcesByQuery(query, context);
			}
			else
			{
				// non-null path
				StringBuffer queryString = new StringBuffer();
				queryString.append(PznUtility.xmlEncodePath(
                          PznUtility.ensureTrailingSlash(
                                PznUtility.ensureLeadingSlash(path))));
				// ensureTrailingSlash already ends the path with "/", so this extra "/" forms
				// "//", the XPath descendant step. If encoding leaves path "a" unchanged and the
				// type is "T", the query is "/a// element(*, T)". With no node type the test is
				// "element(*, *)".
				queryString.append("/");
				queryString.append(" element(*, ");
				queryString.append((getResourceNodeType() != null) ? getResourceNodeType() : "*");
				queryString.append(")");
								
				foundResources = findResourcesByQueryString(queryString.toString(), context);
			}
		}
		catch (QueryException e)
		{
			log.error(PznAuthoringRepositoryManager.class.getName(), "findAllResources", "unable to perform query all", e);
			foundResources = new Enumeration()
			{
				public boolean hasMoreElements()
				{
					return false;
				}
				
				public Object nextElement()
				{
					return null;
				}
			};
		}

		return foundResources;
	}
	

	/**
	 * @see com.ibm.websphere.personalization.resources.ResourceManager#hasAuthority(com.ibm.websphere.personalization.resources.Resource, int, java.lang.String)
	 * 
	 * This implementation checks the authority on the resource's node, or by its id if it has no node.
	 */
	public boolean hasAuthority(Resource resource, int accessMode, RequestContext context)
	{
		if (log.isEntryExitEnabled())
		{
			log.entering(PznAuthoringRepositoryManager.class.getName(), "hasAuthority", new Object[] { resource, new Integer(accessMode), context });
		}

		boolean found = false;
		
		if ( resource != null )
		{
				// The resource must be a CmResource, or the cast throws ClassCastException.
				// Without a node, the id is looked up as a path by the String overload.
				Node node = ((CmResource)resource).getNode();
				
				if ( node != null )
				{
					found = checkAuthority(node, accessMode, context);
				}
				else
				{
					found = hasAuthority(resource.getId(), accessMode, context);
				}

		}
		else
		{
			if ( log.isDebugEnabled() )
			log.debug("hasAuthority", "no valid resource");
		}

		if (log.isEntryExitEnabled())
		{
			log.exiting(PznAuthoringRepositoryManager.class.getName(), "hasAuthority", new Boolean(found));
		}
		
		return found;
	}
	
	/**
	 * @see com.ibm.websphere.personalization.resources.ResourceManager#hasAuthority(java.lang.String, int, java.lang.String)
	 * 
	 * This implementation checks the authority on the node at the given path.
	 */
	public boolean hasAuthority(String id, int accessMode, RequestContext context)
	{
		if (log.isEntryExitEnabled())
		{
			log.entering(PznAuthoringRepositoryManager.class.getName(), "hasAuthority", new Object[] { id, new Integer(accessMode), context });
		}
 
		boolean found = false;
		
		if ( id != null )
		{
			try
			{
				// A null id, a missing node and a repository error all yield false.
				Node node = getNode(id, context);
				if ( node != null )
				{
					found =	checkAuthority(node, accessMode, context);
				}
				else
				{
					if ( log.isDebugEnabled() )
					log.debug("hasAuthority", "no node at this path");
				}
			}
			catch (PathNotFoundException e)
			{
				if ( log.isDebugEnabled() )
					log.debug("hasAuthority", "no node at this path");
			}
			catch ( RepositoryException e )
			{
				log.debug("hasAuthority", "repository exception", e);
			}
		}
		else
		{
			if ( log.isDebugEnabled() )
			log.debug("hasAuthority", "invalid path");
		}

		if (log.isEntryExitEnabled())
		{
			log.exiting(PznAuthoringRepositoryManager.class.getName(), "hasAuthority", new Boolean(found));
		}
		
		return found;
	}
	
	/**
	 * Gets the Configuration Node used to store PME specific configuration.  If 
	 * one is not found then it will be created.
	 * 
	 * @return represents the CONFIGURATION node.
	 * @throws PersonalizationAuthoringException
	 */
	protected Node getConfigNode(javax.jcr.Workspace workspace) throws PersonalizationAuthoringException
	{
		if (log.isEntryExitEnabled())
		{
			log.entering(PznAuthoringRepositoryManager.class.getName(), "getConfigNode", new Object[0]);
		}

		Node configNode = null;
		
		try
		{
			// This exception is not a RepositoryException, so it passes the outer catch unchanged.
			if (workspace == null)
			{
			    log.debug("workspace is null", null);
				throw new PersonalizationAuthoringException("EJPVP1337E", new String[]{"workspace is null"}, getLocale());
			}
			
			if ( log.isDebugEnabled() )
				log.debug("getConfigNode", "building config root node off of scope root");
			
			// materialize the config node if it's not already there
			String scopeRoot = null;
			// Without a context the config node hangs under the repository root "/".
			if (_pznContext != null)
			{
				scopeRoot = _pznContext.getScopeRoot();
			}
			else
			{
				scopeRoot = "/";
			}

			try
			{
				Node root = workspace.getNodeByAbsPath(PathUtil.getAbsPath(scopeRoot));
				
				// The node is created on first use and saved at once through root.save(), so later
				// calls find it. The name and the "nt:default" type must match what readers of the
				// node expect.
				if (! root.hasNode("/.personalization"))
				{
					if ( log.isDebugEnabled() )
						log.debug("getConfigNode", "create base config node");
					// no config node found so create it
					configNode = root.addNode("/.personalization", "nt:default");
                    root.save();
				}
				else
				{
					// found it!
					configNode = root.getNode("/.personalization");
				}
			}
			catch (ItemNotFoundException e)
			{
				throw new PersonalizationAuthoringException("ERR_SCOPE_ROOT_NOT_FOUND", new String [] {scopeRoot}, getLocale());				
			}
		}
		catch (RepositoryException e)
		{
			e.printStackTrace(System.err);
			throw new PersonalizationAuthoringException("EJPVP1337E", new String[]{e.getMessage()} ,getLocale());
		}
		
		if (log.isEntryExitEnabled())
		{
			log.exiting(PznAuthoringRepositoryManager.class.getName(), "getConfigNode", configNode);
		}
		return configNode;
	}
	
	
	private Locale getLocale()
	{
		// Used for exception messages. The JVM default applies when no context is set.
		Locale locale = Locale.getDefault();
		if (_pznContext != null)
		{
			locale = _pznContext.getLocale();
		}
		return locale;
	}
	
    /**
     * Allows app to indicate whether calls to find*() on PznAuthoringManager should use a content 
     * workspace or not. When a caller uses the PznAuthoringManager to set/save data it is always saved 
     * off in the config node - which is specific to the personalization component. However, caller may want 
     * to be able to use PznAuthoringManager to place and retrieve nodes from a content workspace
     * which is outside of the scope of a config node. The standard authoring default of putting data into
     * a config node can be changed by calling this method with an arg of true. 
     * @param val True if we should use a content workspace, false otherwise.
     */
    public void setUsingContentWorkspace(boolean val) {
    	this.usingContentWorkspace = val;
    }
    
	/**
	 * With the flag set, the default workspace name is appended. For example, key "k" with
	 * workspace "ws" becomes "kws", so entries cached before the switch are not reused.
	 */
	public String updateCacheKey(String cacheKey, Query query, RequestContext context)
	{
		if (this.usingContentWorkspace == true) {
			// Always modify the cache key to prevent picking up information saved off
			// before the call to setUsingContentWorkspace was set to true.
			cacheKey = cacheKey + CmUtility.getInstance().getDefaultWorkspaceName();
		}
		return cacheKey;
	}

	protected Workspace getWorkspace(RequestContext context, boolean onlyPermissions) throws WorkspaceNotFoundException
	{
		Workspace workspace = null;
		if (log.isDebugEnabled())
			log.debug("getWorkspace","Returning workspace", new Object[]{Boolean.valueOf(this.usingContentWorkspace),
					                                          _pznContext});
			
		// onlyPermissions never changes which workspace is returned. It only adds this debug
		// message.
		if (onlyPermissions == true && log.isDebugEnabled())
			log.debug("getWorkspace","caller requested system credentials from authoring manager - returning workspace based on user credentials instead");
		
		try
		{
			if (_pznContext != null)
			{
				workspace = _pznContext.getWorkspace();
			}
			else if (this.usingContentWorkspace == true)
			{
				// Allow the caller to use the authoring manager to place nodes into the content workspace.
				workspace = super.getWorkspace(context, false);
			}
			else
			{
				workspace = CmUtility.getInstance().getRulesWorkspace(context);
			}
		}
		catch (PersonalizationAuthoringException e)
		{
			log.throwing("getWorkspace", "unable to retrieve workspace", e);
			throw new WorkspaceNotFoundException("unable to retrieve workspace", e);
		}
		
		return workspace;
	}
	
	/**
	 * convenience method for finding a set of resources using a single property
	 * 
	 * @param propertyName
	 * @param propertyValue
	 * @return the matching resources
	 */
	public Enumeration findResourcesByProperty(String propertyName, String propertyValue, RequestContext context)
	{
		if (log.isEntryExitEnabled())
		{
			log.entering(PznAuthoringRepositoryManager.class.getName(), "findResourcesByProperty", new Object[] { propertyName, propertyValue, context });
		}

		Vector resultVector = new Vector();
		
		// A null propertyName returns an empty enumeration. Candidates come from findAllResources
		// on the root path, and filtering is done in memory.
		if (propertyName != null)
		{
			Enumeration e = findAllResources(context);
			while (e.hasMoreElements())
			{
				Resource resource = (Resource)e.nextElement();
				Object value = resource.get(propertyName);
				
				// A null propertyValue matches resources whose property is absent or null.
				// Otherwise equals() on the stored value decides, so a value of another type never
				// matches.
				if (propertyValue == null && value == null)
				{
					resultVector.add(resource);
				}
				else if (value != null && value.equals(propertyValue))
				{
					resultVector.add(resource);
				}
			}
		}
		if (log.isEntryExitEnabled())
		{
			log.exiting(PznAuthoringRepositoryManager.class.getName(), "findResourcesByProperty", resultVector);
		}
		return resultVector.elements();
	}

	public PznContext getPznContext()
	{
		return this._pznContext;
	}

	// maps the resource authority to the privilege checked on the node
	protected static boolean checkAuthority(Node node, int authority, RequestContext context)
	{
		boolean found = false;
		
		switch (authority)
		{
	        case 1:
				found =	node.isGranted(1L);
				break;
			case 2:
				found =	node.isGranted(16L);
				break;
			case 3:
				found =	node.isGranted(4L);
				break;
	        case 4:
                found = node.isGranted(128L);
                break;
		}
		
		return found;
	}
	
	/**
	 * @see com.ibm.websphere.personalization.resources.ResourceManager#isLocked
	 */
	public boolean isLocked(String nodeId, int lockType, RequestContext context)
	{
		if (log.isEntryExitEnabled())
		{
			log.entering(PznAuthoringRepositoryManager.class.getName(), "isLocked", new Object[] { nodeId, new Integer(lockType), context });
		}

		boolean isLocked = false;
		
		try
		{
			// Get the name of the current user. The lock owner is compared with it
			// to determine if we need to treat the item as "locked".
			String shortName = getShortName(getPznContext(), context);

			Node node = getNode(nodeId, context);
			if (node == null || shortName == null || (! node.hasLocks()))
			{
				// did not find the item the caller wants to check. 
				if (log.isDebugEnabled())
				{
					log.debug("isLocked", "the item does not exist or the username is invalid", new Object[]{nodeId, shortName});
				}
			}
			else
			{
				Lock[] locks = node.getLocks();
				if (locks != null)
				{
					for (int i = 0; i < locks.length; i++)
					{
						if (locks[i] != null)
						{
							// lockTypesEqual matches only lockType 0 against a node lock of type
							// 1. Every other lockType leaves the result false.
							if ((lockTypesEqual(lockType, locks[i].getType())) && (! shortName.equals(locks[i].getOwner())))
							{
								isLocked = true;
								// By finding at least one lock, we can bail.
								break;
							}
						}
					}
				}
			}
		}
		catch (PathNotFoundException e)
		{
			// ignore
			log.debug("isLocked", "The item does not exist");
		}
		catch (UnsupportedRepositoryOperationException e)
		{
			log.debug("isLocked", "Locking is not supported on this database");
		}
		catch (RepositoryException e)
		{
			log.error(PznAuthoringRepositoryManager.class.getName(), "isLocked", "repository exception", e);
		}
		catch (RuntimeException e)
		{
			log.error(PznAuthoringRepositoryManager.class.getName(), "isLocked", "unable to check lock", e);
		}

		if (log.isEntryExitEnabled())
		{
			log.exiting(PznAuthoringRepositoryManager.class.getName(), "isLocked", new Boolean(isLocked));
		}

		return isLocked;
	}

	/**
	 * Entries have the form "<workspace name>,<UUID>". For example, workspace "ws1" and UUID "u1"
	 * give "ws1,u1". The key depends only on the node, not on a particular lock.
	 */
	private static void addToLockList(Node node, HttpSession session)
	{
		getLockList(session).add(node.getWorkspace().getName() + "," + node.getUUID());
	}

	private static void removeFromLockList(Node node, HttpSession session)
	{
		getLockList(session).remove(node.getWorkspace().getName() + "," + node.getUUID());
	}

	/**
	 * Created lazily under the session attribute "caf.openLocks" and shared by every call in that
	 * session. The session must be non-null. Because it is a HashSet, the same node is recorded
	 * once.
	 */
	private static Set getLockList(HttpSession session)
	{
		Set openLocks = (Set)session.getAttribute("caf.openLocks");

		if (openLocks == null)
		{
	        if (log.isDebugEnabled())
		    {
	            log.debug("getLockList", "lock list not found on session - initializing lock list");
		    }
			openLocks = new java.util.HashSet();
			session.setAttribute("caf.openLocks", openLocks);
		}
		return openLocks;
	}

	public void lock(String nodeId, int lockType, HttpSession session, RequestContext context)
		throws LockException 
	{
		if (log.isEntryExitEnabled())
		{
			log.entering(PznAuthoringRepositoryManager.class.getName(), "lock", new Object[] { nodeId, new Integer(lockType), context });
		}

		try
		{
			Node node = getNode(nodeId,context);
			if ( node != null )
			{
				// The root node is never locked and never added to the session list.
				if (node.getPath().equals("/"))
				{
					if ( log.isDebugEnabled() )
					  log.debug("lock", "Not locking node because it is the root node");
				}
				else
				{
					// The node is recorded in the session list once node.lock has succeeded.
					node.lock(false, false, 1);
					addToLockList(node, session);
				}
			}
		}
		catch (ItemNotFoundException e)
		{
			log.debug("lock", "Item no longer exists");
            throw new LockException("item was removed");
		}
		catch (PathNotFoundException e)
		{
			log.debug("lock", "Item no longer exists");
            throw new LockException("item was removed");
		}
		catch (UnsupportedRepositoryOperationException e)
		{
			log.debug("lock", "Locking is not supported on this database");
		}
		catch (AccessDeniedException e)
		{
			if ( log.isDebugEnabled() )
				log.debug("lock", "Item is already locked", e);
			throw new LockException("item is already locked");
		}
		catch (RepositoryException e)
		{
			log.debug("lock", "Locking failed", e);

            throw new LockException("unable to lock");
		}
		catch (RuntimeException e)
		{
			log.debug("lock", "Locking failed", e);

            throw new LockException("unable to lock");
		}

		if (log.isEntryExitEnabled())
		{
			log.exiting(PznAuthoringRepositoryManager.class.getName(), "lock");
		}
	}
	
	public void unlock(String nodeId, HttpSession session, RequestContext context)
		throws LockException
	{
		if (log.isEntryExitEnabled())
		{
			log.entering(PznAuthoringRepositoryManager.class.getName(), "unlock", new Object[] { nodeId, context });
		}

		// NOTE remember the lock in case we have an AccessDeniedException which
		// does not provide sufficient information for error message purposes
		Lock lk = null;
		
		try
		{
			// Get the name of the current user. The lock owner is compared with it
			// to determine which locks may be removed.
			String shortName = getShortName(getPznContext(), context);

			// In this case, PathNotFoundException is not an error
			Node node = null;
			try
			{
				node = getNode(nodeId,context);
			}
			catch (PathNotFoundException e)
			{}
			
			// If the user name or node is null, then we have no lock to remove.
			if (node == null || shortName == null)
			{
				// did not find the item the caller wants to check. 
				if (log.isDebugEnabled())
				{
					log.debug("unlock", "the item does not exist or the username is invalid", new Object[]{nodeId, shortName});
				}
			}
			else
			{
				// If the node does not have a lock then there is no lock to remove. 
				if (node.hasLocks())
				{
					Lock[] locks = node.getLocks();
					for (int i = 0; i < locks.length; i++)
					{
						Lock cur_lk = locks[i];
						lk = locks[i];
		                if (cur_lk != null)
		                {
		                	if (log.isDebugEnabled())
		                	{
		                        log.debug("unlock", "checking unlock of", new Object[]{cur_lk, shortName, cur_lk.getOwner()});
		                	}
		                	// If the node is locked but not by the current user then we 
		                	// shouldn't try to unlock the item.
		                	if (shortName.equals(cur_lk.getOwner()))
		                	{
		                		node.unlock(cur_lk);
		                		removeFromLockList(node, session);
		                	}
		                }
					}
				}
			}
		}
		catch (PathNotFoundException e)
		{
			// ignore
			log.debug("unlock", "Item no longer exists");
		}
		catch (ItemNotFoundException e)
		{
			// ignore
			log.debug("unlock", "Item no longer exists");
		}
		catch (UnsupportedRepositoryOperationException e)
		{
			log.debug("unlock", "Locking is not supported on this database");
		}
		catch (AccessDeniedException e)
		{
			if (log.isDebugEnabled())
			{
				log.debug("unlock", "Unable to remove lock", new Object[]{lk, e});
			}
			if ( lk != null )
			{
				throw new LockException("item is locked by another user", lk.getOwner());
			}
			else
			{
				throw new LockException("item is locked by another user");
			}
		}
		catch (RuntimeException e)
		{
			log.debug("unlock", "Unlock operation did not succeed", e);
            throw new LockException("unable to unlock");
		}
		catch (RepositoryException e)
		{
			log.debug("unlock", "Unlock operation did not succeed", e);
            throw new LockException("unable to unlock");
		}

		if (log.isEntryExitEnabled())
		{
			log.exiting(PznAuthoringRepositoryManager.class.getName(), "unlock");
		}
	}
	
	/**
	 * Only lockTypeFromUser 0 is recognised, and it matches only node lock type 1. Any other
	 * combination returns false.
	 */
	protected static boolean lockTypesEqual(int lockTypeFromUser, int lockTypeOnNode)
	{
		switch (lockTypeFromUser)
		{
			case 0:
				return (lockTypeOnNode == 1);
		}
		
		return false;
	}
	
	/**
	 * Returns the root path, the scope root of the context or "/" without a context
	 * 
	 * @return the root path
	 */
	public String getRootPath()
	{
		// Returns "/" without a context, otherwise the context's scope root. Both the listing
		// methods and findResourcesByProperty start here.
		String path = "/";
		if (_pznContext == null)
		{
			path = "/";
		}
		else 
		{ 
			path = getPznContext().getScopeRoot();
		}
		
		return path;
	}
	
	protected void addNode(Workspace workspace, CmResource resource, RequestContext context)
	throws AddResourceException, DuplicateResourceException, ParentResourceNotFoundException
	{
		// Duplicate ids are rejected before delegating, so super.addNode never sees an existing
		// id.
		if (resourceExists(resource.getId(),workspace))
		{
			throw new DuplicateResourceException(resource.getId());
		}
		super.addNode(workspace, resource, context);
	}
	
	protected void moveNode(Workspace workspace, String currentId, String newId)
	throws ResourceAlreadyExistsException, ResourceUpdateException, RepositoryException
	{
		// The target id must not exist yet. The move is only attempted when it is free.
		if (resourceExists(newId,workspace))
		{
			throw new ResourceAlreadyExistsException(newId); 
		}
		super.moveNode(workspace, currentId, newId);
	}
	
	public Node create(Resource resource, RequestContext context)
		throws AddResourceException, DuplicateResourceException, ParentResourceNotFoundException
	{
		// The cache is invalidated only after super succeeds. If super throws, the exception
		// propagates and the entry is left as is. The same order holds in add, delete and sync.
		Node node = super.create(resource, context);
		
		CacheManager.invalidate(this.getResourceCollectionName(), resource.getId());
		
		return node;
	}
	
	public void add(Resource resource, RequestContext context)
		throws AddResourceException, DuplicateResourceException, ParentResourceNotFoundException
	{
		super.add(resource, context);
		
		CacheManager.invalidate(this.getResourceCollectionName(), resource.getId());		
	}
	
	public void delete(Resource resource, RequestContext context)
    	throws DeleteResourceException
    {
    	super.delete(resource, context);
    	
 		CacheManager.invalidate(this.getResourceCollectionName(), resource.getId());    	
    }
	
	public void sync(Resource resource, RequestContext context)
	throws ResourceAlreadyExistsException, ResourceUpdateException
	{
		super.sync(resource, context);
		
		CacheManager.invalidate(this.getResourceCollectionName(), resource.getId());		
	}
	
	/**
	 * Gets the shortName of the currently authenticated user.
	 * 
	 * @param pznContext the context which is associated to a JCR repository.
	 * @return the name of the user of the workspace ticket
	 * @throws RepositoryException
	 * @throws AccessDeniedException
	 */
	protected String getShortName(PznContext pznContext, RequestContext context) 
		throws AccessDeniedException, RepositoryException
	{
		String shortName = null;
		Ticket ticket = (Ticket) getWorkspace(context, false).getTicket();
		shortName = ticket.getUser().getName();
		
		if (log.isDebugEnabled())
		{
			log.debug("getShortName", "user name", shortName);
		}
		return shortName;
	}

	public void unlockResource(String nodeId, HttpSession session, RequestContext context)
		throws LockException
	{
		if (log.isEntryExitEnabled())
		{
			log.entering(PznAuthoringRepositoryManager.class.getName(), "unlockResource", new Object[] { nodeId, context });
		}

		try
		{
			String shortName = getShortName(getPznContext(), context);

			// In this case, PathNotFoundException is not an error
			Node node = null;
			try
			{
				node = getNode(nodeId,context);
			}
			catch (PathNotFoundException e)
			{}
			
			// If the user name or node is null, then we have no lock to remove.
			if (node == null || shortName == null)
			{
				// did not find the item the caller wants to check. 
				if (log.isDebugEnabled())
				{
					log.debug("unlockResource", "the item does not exist or the username is invalid", new Object[]{nodeId, shortName});
				}
			}
			else
			{
				// If the node does not have a lock then there is no lock to remove. 
				if (node.hasLocks())
				{
					Lock[] locks = node.getLocks();
					for (int i = 0; i < locks.length; i++)
					{
						Lock cur_lk = locks[i];
		                if (cur_lk != null)
		                {
                            if (log.isDebugEnabled())
                            {
      	                        log.debug("unlockResource", "checking unlock of", new Object[]{cur_lk, shortName, cur_lk.getOwner()});
                            }
      	                // Only locks held by other users are removed here.
		                	if (! shortName.equals(cur_lk.getOwner()))
		                	{
		                		 node.unlock(cur_lk);
		                		 removeFromLockList(node, session);
		                	}
                        }
					}
				}
			}
		}
		catch (PathNotFoundException e)
		{
			// ignore
			log.debug("unlockResource", "Item no longer exists");
		}
		catch (ItemNotFoundException e)
		{
			// ignore
			log.debug("unlockResource", "Item no longer exists");
		}
		catch (UnsupportedRepositoryOperationException e)
		{
			log.debug("unlockResource", "Locking is not supported on this database");
		}
		catch (RuntimeException e)
		{
			log.debug("unlockResource", "Unlock operation did not succeed", e);
            throw new LockException("unable to unlockResource");
		}
		catch (RepositoryException e)
		{
			log.debug("unlockResource", "unlockResource operation did not succeed", e);
            throw new LockException("unable to unlockResource");
		}

		if (log.isEntryExitEnabled())
		{
			log.exiting(PznAuthoringRepositoryManager.class.getName(), "unlockResource");
		}
	}
	
	public String lockedBy(String resourceId, int lockType, RequestContext context)
	{
		if (log.isEntryExitEnabled())
		{
			log.entering(PznAuthoringRepositoryManager.class.getName(), "lockedBy", new Object[] { resourceId, new Integer(lockType), context });
		}

		String filteredShortName = null;
		
		try
		{
			String shortName = getShortName(getPznContext(), context);

			// In this case, PathNotFoundException is not an error
			Node node = null;
			try
			{
				// An id starting with "/" is treated as a path and anything else as a UUID. A null
				// id throws a NullPointerException, which the RuntimeException handler turns into
				// a null result.
				if (resourceId.startsWith("/"))
				{
					// Check by NodePath
					node = getNode(resourceId,context);
				}
				else
				{
					// Check by UUID
					node = getNodeByUuid(resourceId, context, false);
				}
			}
			catch (PathNotFoundException e)
			{}
			
			// If the user name or node is null, then there is no lock owner to report.
			if (node == null || shortName == null)
			{
				// did not find the item the caller wants to check. 
				if (log.isDebugEnabled())
				{
					log.debug("unlockResource", "the item does not exist or the username is invalid", new Object[]{resourceId, shortName});
				}
			}
			else
			{
				// If the node does not have a lock then there is no lock owner. 
				if (node.hasLocks())
				{
					Lock[] locks = node.getLocks();
					for (int i = 0; i < locks.length; i++)
					{
						Lock cur_lk = locks[i];
		                if (cur_lk != null)
		                {
                            if (log.isDebugEnabled())
                            {
      	                        log.debug("lockedBy", "checking lock of", new Object[]{cur_lk, shortName, cur_lk.getOwner()});
                            }
                            
                            // the first lock with an owner determines the result
                            if (cur_lk.getOwner() != null)
                            {
                            	if (log.isDebugEnabled())
                            	{
                            		log.debug("lockedBy", "user name and lock owner", new Object[]{shortName, cur_lk.getOwner()});
                            	}
                            	filteredShortName = locks[i].getOwner();
                            	break;
                            }
		                }
					}
				}
			}
		}
		catch (PathNotFoundException e)
		{
			// ignore
			log.debug("lockedBy", "The item does not exist");
		}
		catch (UnsupportedRepositoryOperationException e)
		{
			log.debug("lockedBy", "Locking is not supported on this database");
		}
		catch (RepositoryException e)
		{
			log.error(PznAuthoringRepositoryManager.class.getName(), "lockedBy", "repository exception", e);
		}
		catch (RuntimeException e)
		{
			log.error(PznAuthoringRepositoryManager.class.getName(), "lockedBy", "unable to check lock", e);
		}

		if (log.isEntryExitEnabled())
		{
			log.exiting(PznAuthoringRepositoryManager.class.getName(), "lockedBy", filteredShortName);
		}

		return filteredShortName;
	}

	/**
	 * True only when the current user owns the lock that lockedBy reports. Any failure, including
	 * a missing node, yields false.
	 */
	public boolean userMatch(String itemId, int lockType, RequestContext context)
	{
		boolean result = false;
		
		if (log.isEntryExitEnabled())
		{
			log.entering(PznAuthoringRepositoryManager.class.getName(), "userMatch", new Object[] { itemId, context  });
		}
		try
		{
			// Get the name of the current user.
			String shortName = this.getShortName(this.getPznContext(), context);
			String lockedOwner = lockedBy(itemId, lockType, context);
	
			if (lockedOwner != null && shortName.equals(lockedOwner))
			{
				result = true;
			}
		}
		catch (AccessDeniedException ex)
		{
			if (log.isDebugEnabled())
			{
				log.debug("userMatch", "Access Denied Exception", ex);
			}
		}
		catch (RepositoryException ex)
		{
			log.debug("userMatch", "Repository Exception", ex);
		}	
		catch (RuntimeException ex)
		{
			log.debug("userMatch", "Runtime Exception", ex);
		}		
		
		if (log.isEntryExitEnabled())
		{
			log.exiting(PznAuthoringRepositoryManager.class.getName(), "userMatch", Boolean.valueOf(result));
		}
		return result;
	}
}
