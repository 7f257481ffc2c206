package com.ibm.websphere.personalization.util;

/**
 * Repository path helpers.
 */
public class PathUtil {
	/**
	 * The absolute form of a path: a leading "/" and no trailing "/" (except for the root "/").
	 * A null path gives null.
	 */
	public static String getAbsPath(String path) {
		if (path == null) {
			return null;
		}
		String absPath = path.startsWith("/") ? path : "/" + path;
		while (absPath.length() > 1 && absPath.endsWith("/")) {
			absPath = absPath.substring(0, absPath.length() - 1);
		}
		return absPath;
	}

	/** Joins two paths with one "/": combinePaths("/", "a/b") is "/a/b". */
	public static String combinePaths(String parent, String child) {
		String head = parent.endsWith("/") ? parent.substring(0, parent.length() - 1) : parent;
		return head + (child.startsWith("/") ? child : "/" + child);
	}
}
