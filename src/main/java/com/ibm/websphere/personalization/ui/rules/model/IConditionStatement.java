package com.ibm.websphere.personalization.ui.rules.model;

/**
 * A condition of a profiler statement.
 */
public interface IConditionStatement {
}
