/*
 * Builds the rule model for a navigational rule resource and marks it to be run by the XML
 * profiler interpreter. A rule that has no stored XML yet gets a default document, which shows the
 * item through the "show" profile and otherwise uses "hide".
 */
package com.ibm.websphere.personalization.ui.rules.model.factory;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.rules.PznXMLProfilerInterpreter;
import com.ibm.websphere.personalization.ui.PznContext;
import com.ibm.websphere.personalization.ui.rules.IRuleModelFactory;
import com.ibm.websphere.personalization.ui.rules.model.NavigationalRule;
import com.ibm.websphere.personalization.ui.rules.model.Rule;

public class NavigationalRuleModelFactory implements IRuleModelFactory {
    private static final Logger log =
        LogFactory.getLog(NavigationalRuleModelFactory.class);

    /**
     * The default rule XML has an empty contextId, a "show" profile statement, and an "otherwise"
     * statement that falls back to "hide".
     */
    public final static String XML_TEMPLATE =
      "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
      "<rule type=\"NavigationalRule\" contextId=\"\">" +
        "<profilerParams>" +
          "<profilerParamsStatement profile=\"show\"/>" +
          "<otherwiseProfilerParamsStatement profile=\"hide\">" +
          "</otherwiseProfilerParamsStatement>" +
        "</profilerParams>" +
      "</rule>";
    
    @Override
    public Rule getRuleModel(Resource ruleRef, PznContext context) {
        NavigationalRule r = new NavigationalRule(ruleRef, context);
        // The implementor is set on every call, whether or not the rule already has contents.
        r.setImplementor(PznXMLProfilerInterpreter.class.getName());
        // Contents that are null, or only whitespace such as "  ", are replaced by the template,
        // and any other stored XML is kept as it is.
        if (r.getContents() == null || r.getContents().trim().length() == 0) {
            r.setContents(XML_TEMPLATE);
        }
        return r;
    }

}
