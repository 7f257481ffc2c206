/*
 * Checks where an email action rule gets its resource collection. The test first builds the folder
 * chain and a resource-collection node at DEFAULT, and a new rule on /mail then reports that node.
 * A value set on the params is written into the contents by prepareForSync and read back by a
 * second factory call on the same resource. An empty value is left out of the XML, so a later load
 * returns to DEFAULT.
 */
package com.ibm.websphere.personalization.ui.rules.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.TestRepository;
import com.ibm.websphere.personalization.resources.cm.CmResource;
import com.ibm.websphere.personalization.ui.PznContext;
import com.ibm.websphere.personalization.ui.managers.PznAuthoringRepositoryManager;
import com.ibm.websphere.personalization.ui.rules.model.factory.EmailRuleModelFactory;

import org.junit.Test;

public class ActionTypeParamsTest {
	private static final String DEFAULT = "/.personalization/collections/ibmpzn:wcmWebContentCollection";

	@Test
	public void resourceCollectionIsWrittenAndReadBackElseTheDefault() throws Exception {
		TestRepository.reset();
		PznContext ctx = TestRepository.open(TestRepository.ALICE);
		RequestContext rc = ctx.getRequestContext();
		// The two folders go in before the collection node beneath them, which is added through a
		// manager given the resource-collection node type.
		PznAuthoringRepositoryManager folders = new PznAuthoringRepositoryManager(ctx, null);
		folders.add(new CmResource("/.personalization"), rc);
		folders.add(new CmResource("/.personalization/collections"), rc);
		new PznAuthoringRepositoryManager(ctx, "ibmpersonalization:resourceCollection").add(new CmResource(DEFAULT), rc);

		CmResource res = new CmResource("/mail");
		ActionRule rule = (ActionRule) new EmailRuleModelFactory().getRuleModel(res, ctx);
		ActionTypeParams params = (ActionTypeParams) rule.getRuleParams();
		// The resource has no contents of its own, so the value comes from the default collection
		// node.
		assertEquals(DEFAULT, params.getResourceCollection());

		params.setResourceCollection("/news");
		rule.prepareForSync();
		assertTrue(rule.getContents().contains("resourceCollection=\"/news\""));
		params = (ActionTypeParams) new EmailRuleModelFactory().getRuleModel(res, ctx).getRuleParams();
		assertEquals("/news", params.getResourceCollection());
		assertEquals("EmailAction", params.getActionType());

		ActionRule cleared = new ActionRule(res, ctx);
		((ActionTypeParams) cleared.getRuleParams()).setResourceCollection("");
		cleared.prepareForSync();
		assertFalse(cleared.getContents().contains("resourceCollection"));
		// cleared synced onto the same resource, so this fresh rule reads contents without the
		// attribute and falls back to DEFAULT instead of /news.
		assertEquals(DEFAULT, ((ActionTypeParams) new ActionRule(res, ctx).getRuleParams()).getResourceCollection());
	}
}
