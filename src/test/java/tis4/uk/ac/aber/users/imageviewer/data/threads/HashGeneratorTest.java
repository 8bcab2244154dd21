/*
 * Runs HashGenerator on the calling thread over a two-image library, then deletes both files
 * before reopening the database, so the hashes read back can only be the stored ones.
 */
package tis4.uk.ac.aber.users.imageviewer.data.threads;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import tis4.uk.ac.aber.users.imageviewer.Fixtures;
import tis4.uk.ac.aber.users.imageviewer.data.ImageData;

class HashGeneratorTest extends Fixtures {

	@Test
	void hashesEveryImageAndStoresTheNewHashes() throws Exception {
		File db = library(dir, "", "");
		String first = new ImageData(new File(dir, "0.png")).getMD5Checksum();
		new HashGenerator(open(db)).run();
		// Only waits for any progress window to close.
		waitFor(() -> true);
		new File(dir, "0.png").delete();
		new File(dir, "1.png").delete();
		ArrayList<ImageData> stored = open(db).getImages();
		assertEquals(first, stored.get(0).getHash());
		assertEquals(32, stored.get(1).getHash().length());
	}
}
