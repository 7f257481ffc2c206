package com.ibm.websphere.personalization.ui.utils;

import com.ibm.websphere.personalization.ui.PersonalizationAuthoringException;
import com.ibm.websphere.personalization.ui.PznContext;
import com.ibm.websphere.personalization.ui.managers.IRepositoryManager;
import com.ibm.websphere.personalization.ui.managers.PznAuthoringRepositoryManager;
import com.ibm.websphere.personalization.util.PathUtil;

import java.util.Random;

/**
 * Path and name helpers of the authoring code, and the factories of its repository managers and
 * transactions.
 */
public class PznUtility {

	private static final Random RANDOM = new Random();

	/** The last segment of the path (the path itself when it has no slash); null stays null. */
	public static String trimPath(String path) {
		if (path == null)
			return null;
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** The path without its last segment, "/" for a segment under the root, or null for a top-level name. */
	public static String getParentPath(String path) {
		int i = (path == null) ? -1 : path.lastIndexOf('/');
		if (i < 0)
			return null;
		return (i == 0) ? "/" : path.substring(0, i);
	}

	/** Joins parent and name with one slash; a null or empty parent gives the name, a null or empty name the parent. */
	public static String combinePaths(String parent, String name) {
		if (parent == null || parent.length() == 0)
			return name;
		if (name == null || name.length() == 0)
			return parent;
		return PathUtil.combinePaths(parent, name);
	}

	/** "a" gives "/a"; a path that starts with a slash, or null, is returned as it is. */
	public static String ensureLeadingSlash(String path) {
		return (path == null || path.startsWith("/")) ? path : "/" + path;
	}

	/** "/a" gives "/a/"; a path that ends with a slash, or null, is returned as it is. */
	public static String ensureTrailingSlash(String path) {
		return (path == null || path.endsWith("/")) ? path : path + "/";
	}

	/**
	 * Encodes a path for an XPath query. Slashes, letters, digits and <code>. _ - :</code> are
	 * kept, so plain names stay as they are; every other character (a space, a quote, a bracket...)
	 * becomes <code>_xHHHH_</code>, its UTF-16 code in hex.
	 */
	public static String xmlEncodePath(String path) {
		if (path == null)
			return null;
		StringBuffer buf = new StringBuffer(path.length());
		for (int i = 0; i < path.length(); i++) {
			char c = path.charAt(i);
			if (c == '/' || c == '.' || c == '_' || c == '-' || c == ':' || Character.isLetterOrDigit(c)) {
				buf.append(c);
			} else {
				String hex = Integer.toHexString(c).toUpperCase();
				buf.append("_x").append("0000".substring(hex.length())).append(hex).append('_');
			}
		}
		return buf.toString();
	}

	/** A transaction over the workspace of the context. */
	public static Transaction getTransactionWrapper(PznContext context) {
		return new Transaction(context);
	}

	/** A random node name: a letter followed by letters and digits. Two calls may give the same name. */
	public static String getRandomId() {
		return "n" + Integer.toString(RANDOM.nextInt(Integer.MAX_VALUE), 36);
	}

	/** A repository manager for the nodes of the given type, working in the context's workspace. */
	public static IRepositoryManager getRepositoryManager(PznContext context, String nodeType) throws PersonalizationAuthoringException {
		return new PznAuthoringRepositoryManager(context, nodeType);
	}

	/** The simple name of a class name: what follows the last dot; null stays null. */
	public static String trimPackage(String className) {
		if (className == null)
			return null;
		return className.substring(className.lastIndexOf('.') + 1);
	}
}
