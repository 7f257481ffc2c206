package com.ibm.websphere.personalization.ui.rules.model;

/**
 * The profiler a binding rule binds: the rule whose profiles select the actions to run.
 */
public interface IBindingProfiler
{
	/**
	 * @return the name by which the binding rule references the profiler
	 */
	String getName();
}
