package com.ibm.websphere.query.base;

/**
 * A query without conditions: it selects every resource of the manager.
 */
public class SelectQuery extends Query {
}
