/*
 * Checks that Database.addTag keeps one sorted copy of each tag, dropping the empty string, the
 * string "null" and null.
 */
package tis4.uk.ac.aber.users.imageviewer.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class DatabaseTest {

	@Test
	void addTagKeepsOneSortedCopyAndDropsEmptyTags() {
		Database d = new Database();
		for (String t : new String[] { "b", "a", "b", "", "null", null }) d.addTag(t);
		assertEquals(List.of("a", "b"), d.getTags());
	}
}
