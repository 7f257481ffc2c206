package com.ibm.websphere.personalization.utils;

import com.ibm.icm.jcr.RepositoryFactory;
import com.ibm.websphere.personalization.PersConfig;
import com.ibm.websphere.personalization.RequestContext;

import javax.jcr.Repository;
import javax.jcr.RepositoryException;
import javax.jcr.SimpleCredentials;
import javax.jcr.Ticket;
import javax.jcr.Workspace;

/**
 * Opens repository workspaces for a request: each call logs in to the request's repository
 * (attribute <code>ibmpersonalization:repositoryName</code>, none: the default repository) as the
 * request user, with an empty password.
 */
public class CmUtility {
	private static final String REPOSITORY_NAME_ATTRIBUTE = "ibmpersonalization:repositoryName";
	private static final String WORKSPACE_NAME_ATTRIBUTE = "ibmpersonalization:workspaceName";

	private static final CmUtility _instance = new CmUtility();

	public static CmUtility getInstance() {
		return _instance;
	}

	/** The content workspace's name: the setting contentRepository.contentWorkspace. */
	public String getDefaultWorkspaceName() {
		return PersConfig.getString("contentRepository.contentWorkspace");
	}

	/**
	 * The workspace named by the setting rulesRepository.rulesWorkspace (none: the ticket's
	 * default workspace), for the request's repository and user.
	 */
	public Workspace getRulesWorkspace(RequestContext context) throws WorkspaceNotFoundException {
		String workspaceName = PersConfig.getString("rulesRepository.rulesWorkspace");
		try {
			return login(context, workspaceName);
		} catch (RepositoryException e) {
			throw new WorkspaceNotFoundException("can't open the rules workspace " + workspaceName, e);
		}
	}

	/**
	 * The request's workspace (attribute <code>ibmpersonalization:workspaceName</code>), else the
	 * content workspace, for the request's repository and user. A failure is thrown as an
	 * IllegalStateException.
	 */
	public Workspace getWorkspace(RequestContext context) {
		String workspaceName = (context != null) ? (String) context.getRequestAttribute(WORKSPACE_NAME_ATTRIBUTE) : null;
		if (workspaceName == null) {
			workspaceName = getDefaultWorkspaceName();
		}
		try {
			return login(context, workspaceName);
		} catch (RepositoryException e) {
			throw new IllegalStateException("can't open the workspace " + workspaceName, e);
		}
	}

	private Workspace login(RequestContext context, String workspaceName) throws RepositoryException {
		String repositoryName = null;
		String user = null;
		if (context != null) {
			repositoryName = (String) context.getRequestAttribute(REPOSITORY_NAME_ATTRIBUTE);
			user = context.getRequestUsername();
		}
		Repository repository = RepositoryFactory.getRepository(repositoryName);
		Ticket ticket = repository.login(new SimpleCredentials(user, new char[0]));
		return (workspaceName != null) ? ticket.getWorkspace(workspaceName) : ticket.getWorkspace();
	}
}
