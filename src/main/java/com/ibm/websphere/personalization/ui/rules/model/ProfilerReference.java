package com.ibm.websphere.personalization.ui.rules.model;

/**
 * A profiler referenced by name, as a binding rule keeps it.
 */
public class ProfilerReference implements IBindingProfiler
{
	private final String _name;

	public ProfilerReference(String name)
	{
		_name = name;
	}

	public String getName()
	{
		return _name;
	}

	public String toString()
	{
		return _name;
	}
}
