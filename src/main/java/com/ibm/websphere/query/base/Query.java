package com.ibm.websphere.query.base;

/**
 * A query over the resources of a resource manager.
 */
public abstract class Query {
}
