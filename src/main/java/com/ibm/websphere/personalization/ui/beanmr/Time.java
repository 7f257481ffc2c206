package com.ibm.websphere.personalization.ui.beanmr;

/**
 * Value type of rule conditions and vocabulary properties.
 */
public class Time {
}
