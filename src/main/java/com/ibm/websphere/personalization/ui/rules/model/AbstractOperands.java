package com.ibm.websphere.personalization.ui.rules.model;

import java.util.List;

/**
 * Operands that hold a list of right-hand values, each a {@link StatementValue} or a nested
 * {@link Operands}.
 */
public abstract class AbstractOperands implements Operands
{
	public abstract List getOperands();
}
