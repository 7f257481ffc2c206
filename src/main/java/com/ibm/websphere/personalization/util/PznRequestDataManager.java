package com.ibm.websphere.personalization.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Data kept for the request that runs on the current thread.
 */
public class PznRequestDataManager {
	private static final ThreadLocal _data = new ThreadLocal() {
		protected Object initialValue() {
			return new HashMap();
		}
	};

	/** A per-thread map; values may be null. */
	public static Map getLocalThreadData() {
		return (Map) _data.get();
	}
}
