package com.ibm.websphere.personalization.ui;

import com.ibm.icm.jcr.Repository;
import com.ibm.icm.jcr.RepositoryFactory;
import com.ibm.websphere.personalization.PersConfig;
import com.ibm.websphere.personalization.PznRequestObjectImplementor;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.context.PersonalizationContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.ui.rules.IRuleModelFactory;
import com.ibm.websphere.personalization.ui.rules.IRuleModelFactoryProvider;
import com.ibm.websphere.personalization.ui.rules.model.factory.ActionRuleModelFactory;
import com.ibm.websphere.personalization.ui.rules.model.factory.BindingRuleModelFactory;
import com.ibm.websphere.personalization.ui.rules.model.factory.EmailRuleModelFactory;
import com.ibm.websphere.personalization.ui.rules.model.factory.NavigationalRuleModelFactory;
import com.ibm.websphere.personalization.ui.rules.model.factory.ProfilerRuleModelFactory;
import com.ibm.websphere.personalization.ui.rules.model.factory.RecommendationRuleModelFactory;
import com.ibm.websphere.personalization.ui.rules.model.factory.UpdateRuleModelFactory;
import com.ibm.websphere.personalization.ui.utils.PznCoreAuthorBundle;
import com.ibm.websphere.personalization.ui.utils.PznUtility;
import com.ibm.websphere.personalization.util.PznRequestDataManager;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.jcr.Credentials;
import javax.jcr.LoginException;
import javax.jcr.RepositoryException;
import javax.jcr.SimpleCredentials;
import javax.jcr.Ticket;
import javax.jcr.Workspace;

/**
 * <code>PznContext</code> holds all of the global data needed for an editing session.
 *
 */
public abstract class PznContext implements Serializable {

	private static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5724-E76 and 5724-E77, (C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

	private static final Logger log = LogFactory.getLog(PznContext.class);

	/**
	 * Memento used to store the information required to log in to a workspace
	 * without the context of an J2EE HTTP request.
	 *
	 */

	private static class WorkspaceMemento implements Serializable {
		public WorkspaceMemento(String p_repositoryName, String p_workspaceName, Credentials p_credentials) {
			this._repositoryName = p_repositoryName;
			this._workspaceName = p_workspaceName;
			this._credentials = p_credentials;
		}

		public WorkspaceMemento createCopyForNewWorkspace(String p_newWorkspaceName) {
			return new WorkspaceMemento(_repositoryName, p_newWorkspaceName, _credentials);
		}

		public Workspace getWorkspace() throws RepositoryException {
			Repository l_resolvedRepository = null;

			try {
				// A null or blank repository name selects the default repository.
				if(_repositoryName==null || _repositoryName.trim().length()==0) {
					l_resolvedRepository = RepositoryFactory.getRepository();
				} else {
					l_resolvedRepository = RepositoryFactory.getRepository(_repositoryName);
				}
				Ticket    l_ticket    = ((javax.jcr.Repository)l_resolvedRepository).login(_credentials);

				String l_workspaceName = _workspaceName;
				// A null workspace name falls back to the configured rules workspace. If that is
				// also null, the ticket's default workspace is used.
				if(l_workspaceName == null) {
					l_workspaceName = PersConfig.getString("rulesRepository.rulesWorkspace");
				}
				Workspace l_workspace = 
					(l_workspaceName != null) ? l_ticket.getWorkspace(l_workspaceName) : l_ticket.getWorkspace();
				return l_workspace;
			} catch(RuntimeException l_re) {
				log.error(WorkspaceMemento.class.getName(), "getWorkspace", "can't get workspace", l_re);
				// Unchecked failures are logged and rethrown as RepositoryException, so callers
				// only need to handle the checked type.
				throw new RepositoryException(l_re);
			} catch(Error l_e) {
				log.error(WorkspaceMemento.class.getName(), "getWorkspace", "can't get workspace", l_e);
				// The Error itself is only logged here; the thrown exception carries just a
				// message.
				throw new RepositoryException("Can't load workspace");
			}
		}

		public String toString() {
			StringBuffer l_b = new StringBuffer("[WorkspaceMemento ");
			l_b.append(" repository=");
			l_b.append(_repositoryName);
			l_b.append(" workspace=");
			l_b.append(_workspaceName);
			l_b.append(" credentials=");
			l_b.append(_credentials);
			l_b.append("]");
			return l_b.toString();
		}

		private String      _repositoryName;
		private String      _workspaceName;
		private Credentials _credentials;
	}

	private transient PznCoreAuthorBundle _coreResourceBundle      = null;

	/**
	 * The key is this prefix plus the workspace name. While it still equals the bare prefix, no
	 * workspace has been attached through setWorkspace, the Workspace constructor or
	 * createCopyForNewWorkspace.
	 */
	private static final String WORKSPACE_PREFIX =  PznContext.class.getName() + ".WS.";
	private transient RequestContext _requestContext = null;
	/**
	 * Transient, so everything stored with put, including the rule model factory provider, is gone
	 * after deserialization.
	 */
	private transient Map _context = null;
	private Locale _locale = Locale.getDefault();

	private String _workspaceKey = WORKSPACE_PREFIX;
	private WorkspaceMemento _workspaceMemento;
	private String _editorRoot = null;
	private String _taskDescription = null;
	private PznUiConfiguration _configuration = null;
	private PznUser _pznUser = null;

	/**
	* Do not call this constructor directly.  It is only intended to be used
	* to create a dummy context for use in restoring persisted rule editor instances.
	*/

	protected PznContext() {
		super();
		// Placeholder memento so _workspaceMemento is never null. getRequestContext reads its
		// credentials without a null check.
		_workspaceMemento = new WorkspaceMemento("", "", new SimpleCredentials("", new char[0]));
	}

	/**
	 * Constructs a new <code>PznContext</code> for the specified workspace and
	 * user.
	 * @param p_pznUser The PznUser associated with this context.  Cannot be
	 * 					<code>null</code>.
	 * @param p_workspace The workspace associated with this context.  If non-null,
	 * 			the workspace will be checked in to the <code>PznRequestDataManager</code>
	 * 			for use by the entire request but will not be persisted in this context
	 * 			itself.  If <code>null</code>, the default workspace will be used
	 * 			to construct a new ticket.
	 * @param p_repositoryName The name of the repository.  If <code>null</code>,
	 * 			the configured content repository will be used.
	 * @param p_locale The locale of the current request.  Cannot be <code>null</code>.
	 * @param p_configuration The instance of <code>PznUiConfiguration</code> that should be
	 * 			associated with this context.  If <code>null</code>, the default
	 * 			configuration will be used.
	 */
	public PznContext(
			PznUser             p_pznUser,
			Workspace           p_workspace,
			String              p_repositoryName,
			Locale              p_locale,
			PznUiConfiguration  p_configuration) {

		super();
		if(log.isEntryExitEnabled()) log.entering(PznContext.class.getName(), "PznContext", new Object[] {p_pznUser, p_workspace, p_repositoryName, p_locale, p_configuration});
		// Only the user and locale are required; a null workspace, repository name or
		// configuration falls back to defaults.
		if(p_pznUser==null || p_locale==null) {
			throw new NullPointerException("PznContext requires that all arguments be valid.");
		}
		this._locale = p_locale;

		if(p_workspace != null) {
			// Contexts built over workspaces with the same name get the same key, so they share
			// one thread-local slot.
			_workspaceKey += p_workspace.getName();
		}

		// The live Workspace is kept only in request thread data, never in a field, so it is not
		// serialized with the context. A null workspace is stored under the bare prefix key.
		PznRequestDataManager.getLocalThreadData().put(this._workspaceKey, p_workspace);

		this._pznUser = p_pznUser;

		_workspaceMemento = new WorkspaceMemento(p_repositoryName,
				p_workspace==null ? null : p_workspace.getName(),
						(p_workspace==null) ? new SimpleCredentials(p_pznUser.getUniqueName(), new char[0]) : p_workspace.getTicket().getCredentials());

		_configuration = (p_configuration == null) ? PznUiConfiguration.getDefaultConfiguration() : p_configuration;
		
		// Maps rule type names to their model factories.
		this.put(IRuleModelFactoryProvider.class, new IRuleModelFactoryProvider() {

			public String getDefaultRuleType() {
				// Used when no rule type is chosen.
				return "SelectAction";
			}

			public String getDefaultRuleName(String p_ruleType, Locale p_locale) {
				// The default rule name is the type name itself; the locale is not used.
				return p_ruleType;
			}

			public IRuleModelFactory getRuleModelFactory(String p_ruleType) throws PersonalizationAuthoringException {
				if("SelectAction".equals(p_ruleType)) {
					return new ActionRuleModelFactory();
				} else if("ProfilerRule".equals(p_ruleType)) {
					return new ProfilerRuleModelFactory();
				} else if("BindingRule".equals(p_ruleType)) {
					return new BindingRuleModelFactory();
				} else if("EmailAction".equals(p_ruleType)) {
					return new EmailRuleModelFactory();
				} else if("RecommendationAction".equals(p_ruleType)) {
					return new RecommendationRuleModelFactory();
				} else if("NavigationalRule".equals(p_ruleType)) {
					return new NavigationalRuleModelFactory();
				} else if("UpdateAction".equals(p_ruleType)) {
					return new UpdateRuleModelFactory();
				} 
				// An unknown or null rule type yields null rather than an exception.
				return null;
			}
		});

		if(log.isEntryExitEnabled()) log.exiting(PznContext.class.getName(), "PznContext", null);
	}

	/**
	 * Constructs a new <code>PznContext</code> for the named workspace and
	 * user.
	 * @param p_pznUser The PznUser associated with this context.  Cannot be
	 * 					<code>null</code>.
	 * @param p_workspaceName The name of the workspace associated with this context.
	 * 			If <code>null</code>, the configured rules workspace will be used.
	 * @param p_repositoryName The name of the repository.  If <code>null</code>,
	 * 			the configured content repository will be used.
	 * @param p_locale The locale of the current request.  Cannot be <code>null</code>.
	 * @param p_configuration The instance of <code>PznUiConfiguration</code> that should be
	 * 			associated with this context.  If <code>null</code>, the default
	 * 			configuration will be used.
	 */
	public PznContext(
			PznUser             p_pznUser,
			String           p_workspaceName,
			String              p_repositoryName,
			Locale              p_locale,
			PznUiConfiguration  p_configuration) {

		super();
		if(log.isEntryExitEnabled()) log.entering(PznContext.class.getName(), "PznContext", new Object[] {p_pznUser, p_workspaceName, p_repositoryName, p_locale, p_configuration});
		if(p_pznUser==null || p_locale==null) {
			throw new NullPointerException("PznContext requires that all arguments be valid.");
		}
		this._locale = p_locale;

		this._pznUser = p_pznUser;

		_workspaceMemento = new WorkspaceMemento(p_repositoryName,
				p_workspaceName, 
						new SimpleCredentials(p_pznUser.getUniqueName(), new char[0]));

		_configuration = (p_configuration == null) ? PznUiConfiguration.getDefaultConfiguration() : p_configuration;

		this.put(IRuleModelFactoryProvider.class, new IRuleModelFactoryProvider() {

			public String getDefaultRuleType() {
				return "SelectAction";
			}

			public String getDefaultRuleName(String p_ruleType, Locale p_locale) {
				return p_ruleType;
			}

			public IRuleModelFactory getRuleModelFactory(String p_ruleType) throws PersonalizationAuthoringException {
				if("SelectAction".equals(p_ruleType)) {
					return new ActionRuleModelFactory();
				} else if("ProfilerRule".equals(p_ruleType)) {
					return new ProfilerRuleModelFactory();
				} else if("BindingRule".equals(p_ruleType)) {
					return new BindingRuleModelFactory();
				} else if("EmailAction".equals(p_ruleType)) {
					return new EmailRuleModelFactory();
				} else if("RecommendationAction".equals(p_ruleType)) {
					return new RecommendationRuleModelFactory();
				} else if("NavigationalRule".equals(p_ruleType)) {
					return new NavigationalRuleModelFactory();
				} else if("UpdateAction".equals(p_ruleType)) {
					return new UpdateRuleModelFactory();
				} 
				return null;
			}
		});

		if(log.isEntryExitEnabled()) log.exiting(PznContext.class.getName(), "PznContext", null);
	}

	/**
	 * Copy constructor from <em>p_context</em>.
	 * @param p_context   The <code>PznContext</code> to copy.
	 */

	public PznContext(PznContext p_context) {
		super();
		this._pznUser            = p_context._pznUser;
		this._configuration      = p_context._configuration;
		// The memento has no setters, so sharing it is enough. Locale, task description and
		// workspace key are not copied: the copy uses the JVM default locale and the bare prefix
		// key.
		this._workspaceMemento   = p_context._workspaceMemento;
		this._coreResourceBundle = p_context._coreResourceBundle;
		this._editorRoot         = p_context._editorRoot;
		this.put(IRuleModelFactoryProvider.class, p_context.get(IRuleModelFactoryProvider.class));
	}

	/**
	 * Answers the current <code>PznUiConfiguration</code> for this context.
	 * @return The <code>PznUiConfiguration</code> instance associated with
	 * this context, which will never be <code>null</code> but may be the default
	 * configuration.
	 */

	public PznUiConfiguration getConfiguration() {
		// Only the protected constructor leaves _configuration null, so the default is used here.
		return (_configuration == null) ? PznUiConfiguration.getDefaultConfiguration() : _configuration;
	}

	/**
	 * Gets the workspace for this context.
	 * @return The workspace instance to use for this context.
	 * @throws PersonalizationAuthoringException in the case that the workspace cannot be obtained.
	 */

	public Workspace getWorkspace() throws PersonalizationAuthoringException {

		if(log.isEntryExitEnabled()) log.entering(PznContext.class.getName(), "getWorkspace");
		// Workspaces are cached per thread under _workspaceKey, not in this object. Only on a miss
		// does the memento log in again, and the result is cached so later calls on this thread
		// reuse the same ticket.
		Workspace l_result = (Workspace)PznRequestDataManager.getLocalThreadData().get(this._workspaceKey);
		//see if a workspace is attached to the current thread...
		if(l_result==null) {
			try {
				l_result = _workspaceMemento.getWorkspace();
				PznRequestDataManager.getLocalThreadData().put(_workspaceKey, l_result);
				if(log.isDebugEnabled()) log.debug("getWorkspace", "CM login (default)");
			} catch(LoginException l_e) {
				// LoginException is a subclass of RepositoryException, so this catch has to come
				// before the broader one. Both end in the same EJPVP1351E message.
				l_e.printStackTrace(System.err);
				throw new PersonalizationAuthoringException("EJPVP1351E", null, getLocale());
			} catch(RepositoryException l_e) {
				l_e.printStackTrace(System.err);
				throw new PersonalizationAuthoringException("EJPVP1351E", null, getLocale());
			}
		}
		if(log.isEntryExitEnabled()) log.exiting(PznContext.class.getName(), "getWorkspace", l_result);
		return l_result;
	}

	public void setWorkspace(Workspace p_workspace, String p_repositoryName /*may be null*/) {
		// A workspace can be attached only once per context. detachWorkspace does not reset the
		// key, so a second call still throws after a detach.
		if(_workspaceKey.equals(WORKSPACE_PREFIX)) {
			_workspaceMemento = new WorkspaceMemento(p_repositoryName, p_workspace.getName(), p_workspace.getTicket().getCredentials());
			_workspaceKey += p_workspace.getName();
			PznRequestDataManager.getLocalThreadData().put(_workspaceKey, p_workspace);
		} else {
			throw new IllegalStateException("A workspace has already been loaded for this context");
		}
	}

	/**
	 * Answers the localized strings for this editing session.
	 * @return A non-<code>null</code> <code>PznCoreAuthorBundle</code>.
	 */

	public PznCoreAuthorBundle getCoreBundle() {
		// The bundle is transient, so it is rebuilt lazily for the current locale after
		// deserialization.
		if(_coreResourceBundle == null) {
			_coreResourceBundle = new PznCoreAuthorBundle(getLocale());
		}
		return _coreResourceBundle;
	}

	/**
	 * Answers the locale for this editing session.
	 * @return The locale as a non-<code>null</code> <code>Locale</code>.
	 */

	public Locale getLocale() {
		return (_locale == null)?Locale.getDefault():_locale;
	}

	/**
	 * Sets the context root for the JSP pages that host the visual editors for this application.
	 * @param p_root The context root, or <code>null</code>.
	 */

	public void setEditorRoot(String p_root) {
		if(log.isDebugEnabled()) log.debug("setEditorRoot",  "setting editor root", p_root);
		_editorRoot = p_root;
	}

	/**
	 * Resolves <code>p_path</code> against the context root for the JSP pages that host
	 * the visual editors for this application.
	 * @return The resolved path, or <code>null</code> if it could not be built.
	 */

	public String getEditorUrl(String p_path) {
		if(log.isEntryExitEnabled()) log.entering(PznContext.class.getName(), "getEditorUrl", new Object[] {p_path, _editorRoot});
		String l_result = null;
		String l_root = _editorRoot;

		if(l_root != null) {
			try {
				// p_path is resolved the way a browser would resolve it, and only the path part is
				// returned. Root "/pzn/editors/" with "rule.jsp" gives "/pzn/editors/rule.jsp".
				// Root "/pzn/editors" without a trailing slash gives "/pzn/rule.jsp". A p_path
				// starting with "/" ignores the root.
				l_result = new URL(new URL("http", "localhost", l_root), p_path).getPath();
			} catch (MalformedURLException e) {
				// On failure the error is logged and null is returned.
				log.error(PznContext.class.getName(), "getEditorUrl", "can't get URL", e);
			}
		} else {
			l_result = PznUtility.ensureLeadingSlash(p_path);
		}
		if(log.isEntryExitEnabled()) log.exiting(PznContext.class.getName(), "getEditorUrl", l_result);
		return l_result;
	}

	/**
	 * Gets the Personalization user associated with this editing session.
	 * @return The <code>PznUser</code> of this context.
	 */

	public PznUser getPznUser() {
		return this._pznUser;
	}

	/**
	 * Answers the "root" where the associated object instances live.
	 * @return The <code>String</code> which identifies the root of the hierarchy where
	 * 			the various objects can be found.  Never <code>null</code> unless an error
	 * 			has occurred.
	 */
	public String getScopeRoot() {
		return "/";
	}

	public RequestContext getRequestContext() {
		// Built once and cached. The repository, workspace and user attributes reflect the memento
		// at first use only.
		if(_requestContext == null) {
			_requestContext = PersonalizationContext.getRequestContext(new PznRequestObjectImplementor());
			if(_workspaceMemento._repositoryName!=null) {
				_requestContext.setRequestAttribute("ibmpersonalization:repositoryName", _workspaceMemento._repositoryName);
			}
			if(_workspaceMemento._workspaceName!=null) {
				_requestContext.setRequestAttribute("ibmpersonalization:workspaceName", _workspaceMemento._workspaceName);
			}
			if(_workspaceMemento._credentials.getUserId()!=null) {
				_requestContext.setRequestUsername(_workspaceMemento._credentials.getUserId());
			}
		}
		return _requestContext;
	}

	/**
	 * Answers the caller for the name of the repository associated with
	 * this authoring context.
	 * @return The name of the repository as a <code>String</code> or <code>null</code>
	 * if the currently active repository should be used.
	 */

	public String getRepositoryName() {
		return _workspaceMemento._repositoryName;
	}

	/**
	 * Answers the caller for the name of the workspace in the repository that
	 * is associated with this authoring context.
	 * @return The name of the workspace as a <code>String</code> or <code>null</code>
	 * if the configured workspace should be used.
	 */

	public String getWorkspaceName() {
		return _workspaceMemento._workspaceName;
	}

	/**
	 * Gets the value associated with <code>p_key</code>.
	 * @param p_key   The (typically <code>String</code>) key to use for
	 * the lookup.  If the <code>p_key</code> is <code>null</code>, it
	 * is automatically not present.
	 * @return The <code>Object</code> which was previously set to
	 * this <code>p_key</code> by a call to <code>put()</code>
	 * or <code>null</code> if there was not
	 * a previous call for this key.
	 */

	public Object get(Object p_key) {
		Object l_result = null;
		// A null key, or no value ever stored, returns null.
		if(p_key != null && _context != null) {
			l_result = _context.get(p_key);
		}
		return l_result;
	}

	/**
	 * Stores <code>p_value</code> under the key <code>p_key</code>
	 * @param p_key      The (typically <code>String</code>) key to use
	 * for the lookup.  If <code>p_key</code> is <code>null</code>, this
	 * is a no-op.
	 * @param p_value	The value to be stored.  If <code>null</code>, the key
	 * is removed.
	 */

	public void put(Object p_key, Object p_value) {
		if(p_key != null) {
			// Storing null removes the key. The map is created only when the first non-null value
			// is stored.
			if(p_value != null) {
				if(_context == null) {
					_context = new HashMap();
				}
				_context.put(p_key, p_value);
			} else {
				if(_context != null) {
					_context.remove(p_key);
				}
			}
		}
	}

	/**
	 * Detaches any workspace currently semi-persisted in this context from
	 * the <code>PznRequestDataManager</code>.
	 */

	public void detachWorkspace() {
		// Removes only the thread-local entry; the memento remains, so getWorkspace can log in
		// again later.
		PznRequestDataManager.getLocalThreadData().remove(_workspaceKey);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer l_b = new StringBuffer("[PznContext@");
		l_b.append(System.identityHashCode(this));
		l_b.append(" locale=");
		l_b.append(_locale);
		l_b.append(" user=");
		l_b.append(_pznUser);
		l_b.append(" configuration=");
		l_b.append(_configuration);
		l_b.append(" editorRoot=");
		l_b.append(_editorRoot);
		l_b.append(" workspace=");
		// Shows the workspace attached to the calling thread, which may differ between threads.
		l_b.append(PznRequestDataManager.getLocalThreadData().get(_workspaceKey));
		l_b.append(" workspaceMemento=");
		l_b.append(_workspaceMemento);
		l_b.append("]");
		return l_b.toString();
	}

	/**
	 * Sets the task description for the administration console task that this context will be
	 * used for this session.
	 */
	public void setTaskDescription(String p_taskDescription) {
		this._taskDescription = p_taskDescription;
	}

	/**
	 * Answers the task description for this context.
	 */
	public String getTaskDescription() {
		return this._taskDescription;
	}

	/**
	 * Creates a copy of this PznContext, but sets the workspace of the copy to
	 * <em>p_workspaceName</em>
	 * @param p_workspaceName   The new workspace name.
	 * @return A PznContext that has the same user, editor-root, etc as this object, but with a different workspace name.
	 */

	public PznContext createCopyForNewWorkspace(String p_workspaceName) {
		// PznContext is abstract, so an empty anonymous subclass is needed to instantiate it.
		PznContext l_result = new PznContext() {

		};
		l_result._configuration = this._configuration;
		// The attribute map is shared, not copied. A put on either context is visible through the
		// other. The request context is not shared: the copy builds its own for the new workspace.
		l_result._context = this._context;
		l_result._coreResourceBundle = this._coreResourceBundle;
		l_result._editorRoot = this._editorRoot;
		l_result._locale = this._locale;
		l_result._pznUser = this._pznUser;
		// The key is the prefix plus the new workspace name, so getWorkspace on the copy reads that
		// workspace's slot and, on a miss, logs in to the new workspace name.
		l_result._workspaceKey = WORKSPACE_PREFIX + p_workspaceName;
		l_result._workspaceMemento = this._workspaceMemento.createCopyForNewWorkspace(p_workspaceName);
		l_result._taskDescription = this._taskDescription;
		return l_result;
	}

}
