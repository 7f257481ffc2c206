package com.ibm.websphere.personalization.ui.utils;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.cm.CmResourceManager;
import com.ibm.websphere.personalization.ui.PersonalizationAuthoringException;
import com.ibm.websphere.personalization.ui.PznContext;
import com.ibm.websphere.personalization.util.PznRequestDataManager;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

/**
 * An authoring transaction over the context's workspace: what is written between begin and
 * commit is saved at commit, or discarded when setRollbackOnly was called.
 * <p>
 * While it is open, the request thread data holds {@link CmResourceManager#TRANSACTION_OPEN},
 * so the resource managers leave their writes unsaved.
 */
public class Transaction {

	private static final Logger log = LogFactory.getLog(Transaction.class);

	private final PznContext _context;
	private boolean _rollbackOnly = false;

	public Transaction(PznContext context) {
		_context = context;
	}

	public void begin() {
		PznRequestDataManager.getLocalThreadData().put(CmResourceManager.TRANSACTION_OPEN, Boolean.TRUE);
	}

	/** Makes commit discard what was written. */
	public void setRollbackOnly() {
		_rollbackOnly = true;
	}

	/**
	 * Ends the transaction: saves the workspace's changes, or discards them when rollback-only
	 * was set. A failed rollback is logged; a failed save discards the changes and throws an
	 * IllegalStateException.
	 */
	public void commit() {
		PznRequestDataManager.getLocalThreadData().remove(CmResourceManager.TRANSACTION_OPEN);
		Node root = null;
		try {
			root = _context.getWorkspace().getNodeByAbsPath("/");
			if (_rollbackOnly)
				root.refresh(false);
			else
				root.save();
		} catch (PersonalizationAuthoringException e) {
			fail(root, e);
		} catch (RepositoryException e) {
			fail(root, e);
		}
	}

	private void fail(Node root, Exception e) {
		if (_rollbackOnly) {
			log.error(Transaction.class.getName(), "commit", "can't discard the changes", e);
			return;
		}
		try {
			if (root != null)
				root.refresh(false);
		} catch (RepositoryException e2) {
			log.error(Transaction.class.getName(), "commit", "can't discard the changes", e2);
		}
		throw new IllegalStateException("can't save the changes: " + e.getMessage(), e);
	}
}
