package com.ibm.websphere.personalization.ui.rules.model;

/**
 * Right-hand values grouped under one operand.
 */
public interface Operands
{
}
