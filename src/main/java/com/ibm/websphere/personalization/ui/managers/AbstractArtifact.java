package com.ibm.websphere.personalization.ui.managers;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.resources.cm.CmResource;
import com.ibm.websphere.personalization.ui.IArtifact;
import com.ibm.websphere.personalization.ui.PersonalizationAuthoringException;
import com.ibm.websphere.personalization.ui.PznContext;
import com.ibm.websphere.personalization.ui.utils.PznUtility;

import java.util.Enumeration;

/**
 * Wraps a Resource, which must be a CmResource because the setters cast it. The name and parent
 * path are kept apart, and each change to either pushes the combined path back into the resource
 * id.
 */
public abstract class AbstractArtifact implements IArtifact
{
	// Internal Constants
    private static final String COPYRIGHT =
		"Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, " +
    	"(C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. " +
    	"US Government Users Restricted Rights - Use, duplication or disclosure restricted " +
    	"by GSA ADP Schedule Contract with IBM Corp.";
    private static final Logger log = LogFactory.getLog(AbstractArtifact.class);   
    // Member Variables
    private static final String UUID_CM_PROP_NAME = "jcr:uuid";
    private PznContext _context;
    private Resource _resource;
    private boolean _fNew = true;    
    private String _resourceName;        // Name of resource, without parent chain
    private String _resourceParentPath;  // Path of parent object
    
    // Constructors
    public AbstractArtifact(String resourcePath, PznContext context)
    {
  		// Create a new Resource object for this artifact
  		_resource = new CmResource(resourcePath);
  		_context = context;
  		// Non-breaking spaces (char 160) become plain spaces before the path is split, so the name
  		// and parent are stored cleaned.
  		resourcePath = cleanSpaces(resourcePath);
  		// Must run after _resource is assigned, since both setters reset its id. Between the two
  		// calls the parent is still null, so the id is briefly just the name; the second call sets
  		// the full path.
  		setResourceName(PznUtility.trimPath(resourcePath));
  		setResourceParentPath(PznUtility.getParentPath(resourcePath));
    }
    
  public void updateRequest(PznContext context) {
  	_context = context;
  }
  
  // Replaces non-breaking spaces with ordinary spaces
  private String cleanSpaces(String input) {
  	if (input!=null) {
  		return input.replace((char) 160, ' ');
  	}
  	return input;
  }

    
    
    /**
    @param resource Resource to create domain object around - must not be null!
    */
    public AbstractArtifact(Resource resource, PznContext context)
    {
    	if (log.isEntryExitEnabled())
    		log.entering(AbstractArtifact.class.getName(), "AbstractArtifact",
    			new Object[] { resource, context });
    	        
        // Wrapping an existing resource marks the artifact as already persisted.
        _fNew = false;
        if (resource == null)
    	    throw new NullPointerException("AbstractArtifact does not accept null Resource");
    	
    	// Any Resource that is not a CmResource fails with ClassCastException in setResourceName
    	// below.
    	_resource = resource;
    	_context = context;

		String idString = cleanSpaces(_resource.getId());
		setResourceName(PznUtility.trimPath(idString));
		setResourceParentPath(PznUtility.getParentPath(idString));

        if (log.isEntryExitEnabled())
            log.exiting(AbstractArtifact.class.getName(), "AbstractArtifact", this);    	
    }
    
    public PznContext getPznContext()
    {
    	return _context;
    }
    
    /**
     * @see IArtifact#getResource() 
     */
    public com.ibm.websphere.personalization.resources.Resource getResource()
    {
    	return _resource;
    }
    
    /**
     * Retrieve full path (including name) of this artifact
     */
    public String getResourcePath()
    {
    	return PznUtility.combinePaths(getResourceParentPath(), getResourceName());
    }
    /**
     * Retrieve parent path of this artifact
     */
    public String getResourceParentPath()
    {
    	// A null parent reads as "", so a top-level artifact's path is just its name.
    	if (_resourceParentPath == null)
    	    return "";
    	
    	return _resourceParentPath;
    }
    
    public String getPersistedResourcePath() {
		CmResource resource = (CmResource) getResource();
		return resource.getOriginalId();
    }

    /**
     * @see IArtifact#getResourceName()
     */
    public String getResourceName()
    {
        if (_resourceName == null)
            return "/";
            
    	return _resourceName;
    }
    
    public void setResourceName(String name)
    {
    	// Null is stored as "", not null.
    	if (name != null)
    		_resourceName = name;
    	else
    		_resourceName = "";
		_resourceName = cleanSpaces(_resourceName);

		// Update path on underlying CM resource
		((CmResource) getResource()).setId(getResourcePath());

    }
    
    public void setResourceParentPath(String parentPath)
    {
        // Unlike the name, the parent path is stored without replacing non-breaking spaces.
        _resourceParentPath = parentPath;
        
		// Update path on underlying CM resource
		((CmResource) getResource()).setId(getResourcePath());
    }


    /**
     * Check if this artifact has ever been persisted
     */
    public boolean isNew()
    {
    	return _fNew;
    }
    /**
     * Allow client to set the "newness" of this artifact
     * This method is not defined in the IArtifact interface.
     */
    public void setNew(boolean fNew)
    {
    	_fNew = fNew;
    }
    
    /**
     * Orders by full path. Any object that is not an IArtifact, including null, gives -1.
     */
    public int compareTo(Object object)
	{
        if (object instanceof IArtifact)
            return getResourcePath().compareTo(((IArtifact)object).getResourcePath());

        return -1;
	}
    
    /**
     * @see IArtifact#getErrorTextKey(int)
     */
    // Get a string which localizes the key for an error code
    public abstract String getErrorTextKey(int errorCode);

	public String getUuid() {
		return (String)getResource().get(UUID_CM_PROP_NAME);
	}
    
	/**
	 * The id is the full path, not the UUID, so renaming or moving an artifact changes its id.
	 */
	public String getId() {
		return getResourcePath();
	}
	public Object get(String key) {
		return _resource.get(key);
	}
	public void put(String key, Object value) {
		_resource.put(key, value);
	}
	public void remove(String key) {
		_resource.remove(key);
	}
	public Enumeration keys() {
		return _resource.keys();
	}
	public abstract String getResourceNodeType();

    /**
     * @see IArtifact#isEquivalentTo(IArtifact)
     */
    public boolean isEquivalentTo(IArtifact other)
    {
        // Two artifacts are equivalent when they have the same id

        boolean bResult = false;
        // A null other, or one with a null id, is never equivalent.
        if (other != null)
        {
            String id = other.getId();
            if (id != null && id.equals(getId()))
                bResult = true;
        }
        return bResult;
    }

    /**
     * Prepare the artifact for synchronization; does nothing by default.
     */
    
    public void prepareForSync() throws PersonalizationAuthoringException
    {
    }
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("[AbstractArtifact@");
        buffer.append(hashCode());
        buffer.append(" name=");
        buffer.append(_resourceName);
        buffer.append(" parent=");
        buffer.append(_resourceParentPath);
        buffer.append(" new=");
        buffer.append(_fNew);
        buffer.append(" context=");
        buffer.append(_context);
        buffer.append(" resource=");
        buffer.append(_resource);
        buffer.append("]");
        
        return buffer.toString();
    }
}
