/*
 * Tests ImageData's tag string parsing and joining, its all, one-of and none-of tag matching, and
 * its MD5 hash, each on small fixed inputs; the hash test writes its file to a temporary folder of
 * its own.
 */
package tis4.uk.ac.aber.users.imageviewer.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageDataTest {

	/**
	 * Gives a mutable ArrayList of the given tags, both to pass to the matching methods and to
	 * compare with what the parsers return.
	 */
	static ArrayList<String> tags(String... t) {
		return new ArrayList<String>(List.of(t));
	}

	@Test
	void tagStringsParseAndJoin() {
		ImageData i = new ImageData("p", "a:b");
		assertEquals(tags("a", "b"), i.getTags());
		assertEquals("a:b", i.getTagsForDB());
		// Surrounding spaces are trimmed from a tag, and a string of only spaces parses to no tags
		// at all.
		assertEquals(tags("c"), i.parseTagString(" c "));
		assertEquals(tags(), i.parseTagString(" "));
		assertEquals("", new ImageData("p", "").getTagsForDB());
	}

	@Test
	void hasAllHasOneAndHasNone() {
		ImageData i = new ImageData("p", "a:b");
		assertTrue(i.hasTags(tags("a", "b")));
		assertFalse(i.hasTags(tags("a", "c")));
		// An empty list of wanted tags counts as all present.
		assertTrue(i.hasTags(tags()));
		assertTrue(i.hasOneTag(tags("c", "b")));
		assertFalse(i.hasOneTag(tags("c")));
		assertTrue(i.hasNoTags(tags("c")));
		assertFalse(i.hasNoTags(tags("c", "a")));
	}

	@Test
	void md5IsLowerHexAndAStoredHashIsKept(@TempDir File dir) throws Exception {
		File f = new File(dir, "abc");
		Files.writeString(f.toPath(), "abc");
		ImageData i = new ImageData(f);
		assertTrue(i.generateHash());
		assertEquals("900150983cd24fb0d6963f7d28e17f72", i.getHash());
		// A hash given to the constructor is kept and generateHash then returns false, while a
		// stored "null" counts as no hash, so getHash yields the file's own MD5.
		ImageData stored = new ImageData(f.toString(), "", "kept");
		assertFalse(stored.generateHash());
		assertEquals("kept", stored.getHash());
		assertEquals(i.getHash(), new ImageData(f.toString(), "", "null").getHash());
	}
}
