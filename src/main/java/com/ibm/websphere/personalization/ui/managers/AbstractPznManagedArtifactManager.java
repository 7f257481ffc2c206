package com.ibm.websphere.personalization.ui.managers;

import com.ibm.websphere.personalization.resources.AddResourceException;
import com.ibm.websphere.personalization.resources.DeleteResourceException;
import com.ibm.websphere.personalization.resources.DuplicateResourceException;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.resources.ResourceUpdateException;
import com.ibm.websphere.personalization.ui.IArtifact;
import com.ibm.websphere.personalization.ui.PersonalizationAuthoringException;
import com.ibm.websphere.personalization.ui.PznContext;
import com.ibm.websphere.personalization.ui.utils.PznUtility;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Creates, saves, deletes and lists the artifacts of one kind. Subclasses give the default name,
 * build the artifacts and add their checks to {@link #validate}; the artifacts are stored
 * through the repository manager for their node type, in the context's workspace.
 */
public abstract class AbstractPznManagedArtifactManager {

	/**
	 * A new, unsaved artifact named with {@link #getDefaultObjectName}, built by
	 * {@link #createNewObject}.
	 */
	public IArtifact createNewArtifact(PznContext context) {
		return createNewObject(getDefaultObjectName(context), context);
	}

	/**
	 * Validates the artifact, then adds it to the repository when it is new (it is no longer new
	 * afterwards), else calls its prepareForSync and writes it back (a changed path moves it).
	 */
	public void save(AbstractPznManagedArtifact object, PznContext context)
		throws PersonalizationAuthoringException, AddResourceException, DuplicateResourceException, ResourceUpdateException {
		validate(object, context);
		IRepositoryManager manager = PznUtility.getRepositoryManager(context, object.getResourceNodeType());
		if (object.isNew()) {
			manager.add(object.getResource(), context.getRequestContext());
			object.setNew(false);
		} else {
			object.prepareForSync();
			manager.sync(object.getResource(), context.getRequestContext());
		}
	}

	/** Removes the artifact from the repository. */
	public void delete(AbstractPznManagedArtifact object, PznContext context)
		throws PersonalizationAuthoringException, DeleteResourceException {
		PznUtility.getRepositoryManager(context, object.getResourceNodeType())
			.delete(object.getResource(), context.getRequestContext());
	}

	/**
	 * Checks an artifact before it is saved: its name must not be null or blank. Subclasses call
	 * it first and add their checks.
	 */
	public void validate(IArtifact object, PznContext context) throws PersonalizationAuthoringException {
		String name = object.getResourceName();
		if (name == null || name.trim().length() == 0)
			throw new PersonalizationAuthoringException("ERR_NAME_REQUIRED", new String[] {}, context.getLocale());
	}

	protected abstract String getDefaultObjectName(PznContext context);

	protected abstract IArtifact createNewObject(String resourceName, PznContext context);

	protected abstract IArtifact createObject(Resource resource, PznContext context) throws PersonalizationAuthoringException;

	/**
	 * Sets the properties that every new artifact of this manager shares. The base sets none.
	 */
	protected void updateCommonProperties(IArtifact object, PznContext context) {
	}

	/** @return the artifacts of the resources (createObject for each), in order; never null */
	protected List createObjects(Enumeration resources, PznContext context) throws PersonalizationAuthoringException {
		List result = new ArrayList();
		while (resources != null && resources.hasMoreElements()) {
			result.add(createObject((Resource) resources.nextElement(), context));
		}
		return result;
	}
}
