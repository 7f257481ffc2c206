/*
 * Wraps another vocabulary provider and caches the property array it returns as a request
 * attribute. Later getProperties calls in the same request then skip the wrapped provider. The
 * other query methods pass straight through to the wrapped provider, and init does nothing, so the
 * wrapper never forwards init.
 */
package com.ibm.websphere.personalization.vocabulary;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.ui.PznContext;
import com.ibm.websphere.personalization.vocabulary.model.CmVocabularyProvider;
import com.ibm.websphere.personalization.vocabulary.model.IProperty;
import com.ibm.websphere.personalization.vocabulary.model.IVocabularyProvider;

import java.util.Properties;

public class CachingVocabularyProvider implements IVocabularyProvider {
    private static final Logger log = LogFactory.getLog(CachingVocabularyProvider.class);

    public static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-E76 and 5724-E77, (C) Copyright Examplesoft 2001, 2004 - "
            + "All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure " + "restricted by GSA ADP Schedule Contract with Examplesoft.";

    IVocabularyProvider _provider;

    /**
     * The key is the class name plus this instance's hashCode, fixed at construction, so separate
     * wrappers keep separate cache entries within one request.
     */
    String requestKey = getClass().getName() + hashCode();

    public CachingVocabularyProvider(IVocabularyProvider provider) {
        _provider = provider;
    }

    @Override
    public void init(String collectionName, String resourceClassName, Properties collectionProperties) {
    }

    @Override
    public IProperty[] getProperties(PznContext context) {
        String cacheKey = requestKey;
        // For a CmVocabularyProvider the key also takes that provider's own cache key, so
        // different keys there get different cached arrays.
        if (_provider instanceof CmVocabularyProvider) {
            cacheKey += ((CmVocabularyProvider) _provider).getCacheKey();
        }
        if (log.isEntryExitEnabled()) {
            log.entering(CachingVocabularyProvider.class.getName(), "getDynamicProperties", new Object[] { _provider.getClass().getName(),
                    cacheKey, context });
        }
        /*
         * Check for cached attribute types
         */
        IProperty[] tp = (IProperty[]) context.getRequestContext().getRequestAttribute(cacheKey);
        // A null result from the wrapped provider is stored but still reads as a miss, so the
        // provider is called again on the next lookup.
        if (tp == null) {
            if (log.isDebugEnabled())
                log.debug(CachingVocabularyProvider.class.getName(), "getDynamicProperties", "properties not cached");
            tp = _provider.getProperties(context);
            // The cache lives in request scope, so each new request fetches the properties afresh.
            context.getRequestContext().setRequestAttribute(cacheKey, tp);
        }

        if (log.isEntryExitEnabled())
            log.exiting(CachingVocabularyProvider.class.getName(), "getDynamicProperties", tp);
        return tp;
    }

    @Override
    public boolean supportsDynamicProperties() {
        return _provider.supportsDynamicProperties();
    }

    @Override
    public String[] getSupportedDynamicPropertyTypeNames() {
        return _provider.getSupportedDynamicPropertyTypeNames();
    }

    @Override
    public boolean isQueryable() {
        return _provider.isQueryable();
    }

    public String toString() {
        return super.toString() + ":" + _provider.toString();
    }

}
