/*
 * Checks that ResourceCollection builds its resource id by joining a parent path and a name, and
 * that equivalence and ordering of collections follow that id. A collection is built either from a
 * path string or by wrapping a CmResource. Non-breaking spaces in the path come back as plain
 * spaces in the name, the parent path and the id.
 */
package com.ibm.websphere.personalization.ui.managers;

import static org.junit.Assert.*;

import com.ibm.websphere.personalization.resources.cm.CmResource;
import com.ibm.websphere.personalization.ui.resources.model.ResourceCollection;

import org.junit.Test;

public class AbstractArtifactTest {

	@Test
	public void nameAndParentPathMakeTheResourceId() throws Exception {
		// The path splits at its last slash into the name "my list" and the parent "/my folder".
		// The non-breaking spaces written in the path come back as plain spaces in both parts.
		ResourceCollection collection = new ResourceCollection("/my\u00a0folder/my\u00a0list", null);
		assertEquals("my list", collection.getResourceName());
		assertEquals("/my folder", collection.getResourceParentPath());
		assertEquals("/my folder/my list", collection.getResource().getId());

		// Setting the name or the parent path changes the id at once, because the id is rebuilt
		// from the two parts.
		collection.setResourceName("new\u00a0name");
		assertEquals("/my folder/new name", collection.getResource().getId());
		collection.setResourceParentPath("/other");
		assertEquals("/other/new name", collection.getResource().getId());

		// A path with one leading slash keeps the whole path as its id. A bare name with no slash
		// keeps the bare name as its id.
		assertEquals("/top", new ResourceCollection("/top", null).getResource().getId());
		assertEquals("solo", new ResourceCollection("solo", null).getResource().getId());

		// Wrapping a CmResource gives the same split and the same space handling as passing its id
		// as a string.
		ResourceCollection wrapped = new ResourceCollection(new CmResource("/a/b\u00a0c"), null);
		assertEquals("b c", wrapped.getResourceName());
		assertEquals("/a/b c", wrapped.getResource().getId());
	}

	@Test
	public void equivalenceAndOrderFollowThePath() throws Exception {
		ResourceCollection a = new ResourceCollection("/c/a", null);
		ResourceCollection sameAsA = new ResourceCollection(new CmResource("/c/a"), null);
		ResourceCollection b = new ResourceCollection("/c/b", null);

		assertTrue(a.isEquivalentTo(sameAsA));
		assertFalse(a.isEquivalentTo(b));
		assertFalse(a.isEquivalentTo(null));
		assertEquals(0, a.compareTo(sameAsA));
		assertTrue(a.compareTo(b) < 0);
		// Comparing with a String gives -1, even when the string equals the collection's path.
		assertEquals(-1, a.compareTo("/c/a"));
	}
}
