/*
 * Tests the commands that remove duds and duplicates and find moved files, run through the
 * listener, then reads the rows back from the reopened database. Each row is written as the file
 * name, =, and the stored tag string, so one assertion checks paths, tags and order together.
 */
package tis4.uk.ac.aber.users.imageviewer.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tis4.uk.ac.aber.users.imageviewer.gui.MainFrameTest.*;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import tis4.uk.ac.aber.users.imageviewer.Fixtures;
import tis4.uk.ac.aber.users.imageviewer.data.Database;
import tis4.uk.ac.aber.users.imageviewer.data.ImageData;

class ToolsTest extends Fixtures {

	//The stored images' paths and tags, after the database is opened again.
	ArrayList<String> rows(File db) {
		ArrayList<String> rows = new ArrayList<String>();
		for (ImageData i : open(db).getImages()) rows.add(new File(i.getPath()).getName() + "=" + i.getTagsForDB());
		return rows;
	}

	@Test
	void removeDudsDropsRowsWhoseFilesAreGone() throws Exception {
		File db = library(dir, "", "", "");
		new File(dir, "1.png").delete();
		MainFrame mF = frame(new Database(), db);
		// The last image is current before the dud goes; afterwards the view is at the first of
		// the two left.
		act(mF, "Previous");
		act(mF, "Remove Duds");
		waitFor(() -> mF.getTitle().endsWith("0.png 1/2"));
		assertEquals(List.of("0.png=", "2.png="), rows(db));
	}

	@Test
	void removeDupesKeepsTheCopyWithMoreTags() throws Exception {
		ArrayList<ImageData> images = new ArrayList<ImageData>();
		// a, b and c hold the same red picture and only b is tagged, so b is kept and the other
		// two files deleted; d is green and stays.
		for (String name : new String[] { "a", "b", "c" }) images.add(new ImageData(image(dir, name + ".png", Color.RED).toString(), name.equals("b") ? "x" : ""));
		images.add(new ImageData(image(dir, "d.png", Color.GREEN).toString(), ""));
		File db = database(new File(dir, "lib.ckd"), images, "x");
		MainFrame mF = frame(new Database(), db);
		act(mF, "Remove Dupes");
		waitFor(() -> mF.getTitle().endsWith("/2"));
		assertEquals(List.of("b.png=x", "d.png="), rows(db));
		assertFalse(new File(dir, "a.png").exists() || new File(dir, "c.png").exists());
	}

	@Test
	void findMissingByNameRelinksAndStoresTheNewPath() throws Exception {
		File db = library(dir, "x", "");
		File moved = new File(dir, "moved");
		moved.mkdir();
		Files.move(new File(dir, "0.png").toPath(), new File(moved, "0.png").toPath());
		Database data = new Database();
		MainFrame mF = frame(data, db);
		// A search by name in the folder moved gives the row its new path, puts it after the other
		// row in the stored order and keeps its tag x.
		answer(() -> act(mF, "Find Missing"), input("name"), choose(moved));
		waitFor(() -> data.findDuds().isEmpty());
		assertEquals(List.of("1.png=", "0.png=x"), rows(db));
		assertTrue(open(db).findDuds().isEmpty());
	}

	@Test
	void findMissingByHashRelinksARenamedFileInOneRow() throws Exception {
		ArrayList<ImageData> images = new ArrayList<ImageData>();
		images.add(new ImageData(image(dir, "a.png", Color.RED).toString(), "x"));
		// Only a.png gets a stored hash; gone.png never existed, so nothing can match it.
		images.get(0).generateHash();
		images.add(new ImageData(new File(dir, "gone.png").toString(), ""));
		File db = database(new File(dir, "lib.ckd"), images, "x");
		File moved = new File(dir, "moved");
		image(moved, "other.png", Color.GREEN);
		// A scanned file that cannot be read has no hash and matches nothing.
		Files.createSymbolicLink(new File(moved, "broken.png").toPath(), new File(dir, "nowhere").toPath());
		// The file is renamed as well as moved, so only its hash can find it; other.png is green
		// and does not match.
		Files.move(new File(dir, "a.png").toPath(), new File(moved, "renamed.png").toPath());
		MainFrame mF = frame(new Database(), db);
		answer(() -> act(mF, "Find Missing"), input("hash"), choose(moved));
		waitFor(() -> mF.getTitle().endsWith("gone.png 1/2"));
		assertEquals(List.of("gone.png=", "renamed.png=x"), rows(db));
		// Exactly one row is relinked, and gone.png is still missing.
		assertEquals(1, open(db).findDuds().size());
	}
}
