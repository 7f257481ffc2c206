package com.ibm.websphere.personalization.resources.cm;

import com.ibm.websphere.personalization.PznRequestObjectImplementor;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.context.PersonalizationContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.AddResourceException;
import com.ibm.websphere.personalization.resources.DeleteResourceException;
import com.ibm.websphere.personalization.resources.DuplicateResourceException;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.resources.ResourceUpdateException;
import com.ibm.websphere.personalization.resources.cache.CacheManager;
import com.ibm.websphere.personalization.util.PathUtil;
import com.ibm.websphere.personalization.util.PznRequestDataManager;
import com.ibm.websphere.personalization.utils.CmUtility;
import com.ibm.websphere.personalization.utils.WorkspaceNotFoundException;
import com.ibm.websphere.query.base.Query;
import com.ibm.websphere.query.base.QueryException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.PathNotFoundException;
import javax.jcr.Property;
import javax.jcr.RepositoryException;
import javax.jcr.Workspace;

/**
 * Resource manager over the repository nodes of one node type; a resource id is a node path.
 * <p>
 * Every read and write takes its workspace from {@link #getWorkspace(RequestContext, boolean)};
 * create and add go through {@link #addNode}, a sync that renames through {@link #moveNode}.
 * Writes are saved at once unless the request thread data holds {@link #TRANSACTION_OPEN}.
 * Query results (the matching paths) are cached in {@link CacheManager} under the collection name
 * and a key passed through {@link #updateCacheKey}; an entry serves only the workspace object it
 * was read from. Subclasses that write drop the entries with {@link CacheManager#invalidate}.
 */
public class CmResourceManager {
	private static final Logger log = LogFactory.getLog(CmResourceManager.class);

	/**
	 * Key of the request thread data that is set while an authoring transaction is open; writes
	 * are saved only when it is absent.
	 */
	public static final String TRANSACTION_OPEN = CmResourceManager.class.getName() + ".transactionOpen";

	private static final String DEFAULT_NODE_TYPE = "nt:default";

	private static final Map _nodeTypeEquivalenceMap = new HashMap();

	private final String _collectionName;
	private final String _nodeType;

	/** A manager that accepts nodes of any type. */
	public CmResourceManager(String collectionName) {
		this(collectionName, null);
	}

	/** A null node type accepts nodes of any type. */
	public CmResourceManager(String collectionName, String nodeType) {
		_collectionName = collectionName;
		_nodeType = nodeType;
	}

	/** Legacy node-type names mapped to repository node-type names (a HashMap, empty by default). */
	public static Map getNodeTypeEquivalenceMap() {
		return _nodeTypeEquivalenceMap;
	}

	public String getResourceNodeType() {
		return _nodeType;
	}

	public String getResourceCollectionName() {
		return _collectionName;
	}

	/** @return the resource at the path (of the manager's node type), or null */
	public Resource findById(String id, RequestContext context) {
		try {
			Node node = getNode(id, context);
			return isOfType(node) ? convertNodeToResource(node, cloneRequestContext(context)) : null;
		} catch (RepositoryException e) {
			if (log.isDebugEnabled())
				log.debug("findById", "no resource", new Object[] { id, e });
			return null;
		}
	}

	/** A query (a SelectQuery has no conditions) selects every resource of the manager's node type. */
	public Enumeration findResourcesByQuery(Query query, RequestContext context) throws QueryException {
		return findResources("// element(*, " + (_nodeType != null ? _nodeType : "*") + ")", query, context);
	}

	/** Runs an XPath query; the resources of the manager's node type among its nodes. */
	public Enumeration findResourcesByQueryString(String xpath, RequestContext context) throws QueryException {
		return findResources(xpath, null, context);
	}

	private Enumeration findResources(String xpath, Query query, RequestContext context) throws QueryException {
		try {
			Workspace workspace = getWorkspace(context, false);
			String cacheKey = updateCacheKey(xpath, query, context);
			Object[] cached = (Object[]) CacheManager.get(_collectionName, cacheKey);
			List paths;
			if (cached != null && cached[0] == workspace) {
				paths = (List) cached[1];
			} else {
				paths = new ArrayList();
				for (NodeIterator nodes = workspace.getQueryManager().execute(xpath); nodes.hasNext();) {
					paths.add(nodes.nextNode().getPath());
				}
				CacheManager.put(_collectionName, cacheKey, new Object[] { workspace, paths });
			}
			RequestContext clonedContext = cloneRequestContext(context);
			Vector resources = new Vector();
			for (Iterator i = paths.iterator(); i.hasNext();) {
				Node node;
				try {
					node = workspace.getNodeByAbsPath((String) i.next());
				} catch (PathNotFoundException e) {
					continue; // removed since the query ran
				}
				Resource resource = isOfType(node) ? convertNodeToResource(node, clonedContext) : null;
				if (resource != null) {
					resources.add(resource);
				}
			}
			return resources.elements();
		} catch (RepositoryException e) {
			throw new QueryException("query failed: " + xpath, e);
		}
	}

	/** Stores a new resource; the CmResource then knows its node and original id. */
	public Node create(Resource resource, RequestContext context)
		throws AddResourceException, DuplicateResourceException, ParentResourceNotFoundException {
		return store((CmResource) resource, context);
	}

	public void add(Resource resource, RequestContext context)
		throws AddResourceException, DuplicateResourceException, ParentResourceNotFoundException {
		store((CmResource) resource, context);
	}

	private Node store(CmResource resource, RequestContext context)
		throws AddResourceException, DuplicateResourceException, ParentResourceNotFoundException {
		try {
			addNode(getWorkspace(context, false), resource, context);
		} catch (WorkspaceNotFoundException e) {
			throw new AddResourceException(e.getMessage());
		}
		return resource.getNode();
	}

	/** Removes the node the resource is stored as (its original id, else its id). */
	public void delete(Resource resource, RequestContext context) throws DeleteResourceException {
		CmResource cmResource = (CmResource) resource;
		String id = (cmResource.getOriginalId() != null) ? cmResource.getOriginalId() : resource.getId();
		try {
			Node node = getNode(id, context);
			Node parent = node.getParent();
			node.remove();
			save(parent);
			cmResource.setNode(null);
		} catch (RepositoryException e) {
			throw new DeleteResourceException(e.getMessage());
		}
	}

	/**
	 * Writes the resource's properties to its node; when its id differs from its original id the
	 * node is first moved there. A resource without an original id is written to the node at its id.
	 */
	public void sync(Resource resource, RequestContext context)
		throws ResourceAlreadyExistsException, ResourceUpdateException {
		CmResource cmResource = (CmResource) resource;
		String path = PathUtil.getAbsPath(resource.getId());
		try {
			Workspace workspace = getWorkspace(context, false);
			String originalId = cmResource.getOriginalId();
			if (originalId != null && !PathUtil.getAbsPath(originalId).equals(path)) {
				moveNode(workspace, originalId, resource.getId());
			}
			Node node = workspace.getNodeByAbsPath(path);
			writeProperties(node, resource);
			save(node);
			cmResource.setNode(node);
		} catch (RepositoryException e) {
			throw new ResourceUpdateException(e.getMessage());
		}
	}

	/** Passes the key under which query results are cached; subclasses may change it. */
	public String updateCacheKey(String cacheKey, Query query, RequestContext context) {
		return cacheKey;
	}

	/** The content workspace, from {@link CmUtility#getWorkspace(RequestContext)}. */
	protected Workspace getWorkspace(RequestContext context, boolean onlyPermissions) throws WorkspaceNotFoundException {
		try {
			return CmUtility.getInstance().getWorkspace(context);
		} catch (RuntimeException e) {
			throw new WorkspaceNotFoundException(e.getMessage(), e);
		}
	}

	/**
	 * Adds a node of the manager's node type (nt:default without one) named by the last segment
	 * of the resource id, then writes the resource's properties.
	 */
	protected void addNode(Workspace workspace, CmResource resource, RequestContext context)
		throws AddResourceException, DuplicateResourceException, ParentResourceNotFoundException {
		String path = PathUtil.getAbsPath(resource.getId());
		int slash = path.lastIndexOf('/');
		String parentPath = (slash <= 0) ? "/" : path.substring(0, slash);
		String name = path.substring(slash + 1);
		try {
			Node parent;
			try {
				parent = workspace.getNodeByAbsPath(parentPath);
			} catch (PathNotFoundException e) {
				throw new ParentResourceNotFoundException(parentPath);
			}
			Node node = parent.addNode(name, (_nodeType != null) ? _nodeType : DEFAULT_NODE_TYPE);
			writeProperties(node, resource);
			save(node);
			resource.setNode(node);
		} catch (RepositoryException e) {
			throw new AddResourceException(e.getMessage());
		}
	}

	protected void moveNode(Workspace workspace, String currentId, String newId)
		throws ResourceAlreadyExistsException, ResourceUpdateException, RepositoryException {
		workspace.move(PathUtil.getAbsPath(currentId), PathUtil.getAbsPath(newId));
	}

	/** A missing id throws PathNotFoundException. */
	protected Node getNode(String id, RequestContext context) throws RepositoryException {
		return getWorkspace(context, false).getNodeByAbsPath(PathUtil.getAbsPath(id));
	}

	/** An unknown UUID throws ItemNotFoundException. */
	protected Node getNodeByUuid(String uuid, RequestContext context, boolean onlyPermissions) throws RepositoryException {
		return getWorkspace(context, onlyPermissions).getNodeByUuid(uuid);
	}

	protected boolean resourceExists(String id, Workspace workspace) {
		try {
			workspace.getNodeByAbsPath(PathUtil.getAbsPath(id));
			return true;
		} catch (RepositoryException e) {
			return false;
		}
	}

	protected Resource convertNodeToResource(Node node, RequestContext context) throws RepositoryException {
		return createResource(node, context);
	}

	protected CmResource createResource(Node node, RequestContext context) throws RepositoryException {
		return new CmResource(node);
	}

	/** A copy holding the attributes and the user of the context; null for null. */
	protected RequestContext cloneRequestContext(RequestContext context) throws RepositoryException {
		return (context == null) ? null : PersonalizationContext.getRequestContext(new PznRequestObjectImplementor(context));
	}

	private boolean isOfType(Node node) throws RepositoryException {
		return _nodeType == null || node.isNodeType(_nodeType);
	}

	/** Saves the workspace's changes unless an authoring transaction is open on the thread. */
	private static void save(Node node) throws RepositoryException {
		if (PznRequestDataManager.getLocalThreadData().get(TRANSACTION_OPEN) == null) {
			node.save();
		}
	}

	/**
	 * Writes every property of the resource but those named jcr:*, and removes the node's other
	 * (non jcr:*) properties that the resource no longer holds.
	 */
	private static void writeProperties(Node node, Resource resource) throws RepositoryException {
		Set names = new HashSet();
		for (Enumeration keys = resource.keys(); keys.hasMoreElements();) {
			String name = (String) keys.nextElement();
			names.add(name);
			if (name.startsWith("jcr:")) {
				continue;
			}
			Object value = resource.get(name);
			if (value instanceof Boolean) {
				node.setProperty(name, ((Boolean) value).booleanValue());
			} else if (value instanceof InputStream) {
				node.setProperty(name, (InputStream) value);
			} else if (value instanceof Object[]) {
				Object[] values = (Object[]) value;
				String[] strings = new String[values.length];
				for (int i = 0; i < values.length; i++) {
					strings[i] = (values[i] != null) ? values[i].toString() : null;
				}
				node.setProperty(name, strings);
			} else if (value != null) {
				node.setProperty(name, value.toString());
			}
		}
		Property[] properties = node.getProperties();
		for (int i = 0; i < properties.length; i++) {
			String name = properties[i].getName();
			if (!name.startsWith("jcr:") && !names.contains(name)) {
				node.setProperty(name, (String) null);
			}
		}
	}
}
