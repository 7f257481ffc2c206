package com.ibm.websphere.personalization.rules;

/**
 * The run-time interpreter of profiler-style rules. Authoring only records its class name as a
 * rule's implementor.
 */
public class PznXMLProfilerInterpreter {
}
