package com.ibm.websphere.personalization.ui.managers;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.resources.AddResourceException;
import com.ibm.websphere.personalization.resources.DeleteResourceException;
import com.ibm.websphere.personalization.resources.DuplicateResourceException;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.resources.ResourceUpdateException;
import com.ibm.websphere.personalization.resources.cm.ParentResourceNotFoundException;
import com.ibm.websphere.personalization.resources.cm.ResourceAlreadyExistsException;
import com.ibm.websphere.query.base.QueryException;

import java.util.Enumeration;

/**
 * The repository calls of the authoring managers.
 */
public interface IRepositoryManager {
	/** @return the resource at the path, or null */
	Resource findById(String id, RequestContext context);

	Enumeration findAllResources(RequestContext context);

	Enumeration findResourcesByQueryString(String xpath, RequestContext context) throws QueryException;

	/** Stores a new resource. */
	void add(Resource resource, RequestContext context)
		throws AddResourceException, DuplicateResourceException, ParentResourceNotFoundException;

	/** Writes a changed resource back; a changed id moves it. */
	void sync(Resource resource, RequestContext context)
		throws ResourceAlreadyExistsException, ResourceUpdateException;

	void delete(Resource resource, RequestContext context) throws DeleteResourceException;
}
