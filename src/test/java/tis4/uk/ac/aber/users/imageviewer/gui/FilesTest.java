/*
 * Drives MainFrame's file commands through its listener, answering each file dialog with choose,
 * and checks the result both in the live Database and by reopening the file: folder import,
 * switching databases, Save As and export of the images in view.
 */
package tis4.uk.ac.aber.users.imageviewer.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static tis4.uk.ac.aber.users.imageviewer.gui.MainFrameTest.*;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import tis4.uk.ac.aber.users.imageviewer.Fixtures;
import tis4.uk.ac.aber.users.imageviewer.data.Database;

class FilesTest extends Fixtures {

	@Test
	void importAddsImageFilesUnderAFolderOnce() throws Exception {
		File db = new File(dir, "new.ckd");
		Database data = new Database();
		MainFrame mF = frame(data, db);
		File photos = new File(dir, "photos");
		image(photos, "a.png", Color.RED);
		image(photos, "sub/B.JPG", Color.GREEN);
		Files.writeString(new File(photos, "notes.txt").toPath(), "not an image");
		answer(() -> act(mF, "Import Folder"), choose(photos));
		waitFor(() -> data.getImages().size() == 2);
		// Only the two image files count, including the upper-case JPG in a subfolder; a second
		// import of the same folder adds just the new GIF, so three rows are stored, not five.
		image(photos, "c.gif", Color.BLUE);
		answer(() -> act(mF, "Import Folder"), choose(photos));
		waitFor(() -> data.getImages().size() >= 3);
		assertEquals(3, open(db).getImages().size());
		titleEnds(mF, "1/3");
	}

	@Test
	void selectDbOpensAnotherOnItsFirstImageWithItsOwnTags() throws Exception {
		File a = library(new File(dir, "a"), "x", "x", "x");
		File b = library(new File(dir, "b"), "y", "");
		Database data = new Database();
		MainFrame mF = frame(data, a);
		// Moving off the first image shows that the other database opens at its own first image,
		// not at the old position.
		act(mF, "Next");
		answer(() -> act(mF, "Select DB"), choose(b));
		titleEnds(mF, new File(dir, "b/0.png") + " 1/2");
		assertEquals(List.of("y"), data.getTags());
	}

	@Test
	void saveAsGoesOnInACopyAtTheSameImage() throws Exception {
		File db = library(dir, "", "");
		Database data = new Database();
		MainFrame mF = frame(data, db);
		// Standing on the second image, so the title after a good Save As shows whether the
		// position carried over.
		act(mF, "Next");
		// A copy that cannot be written leaves the program working in the database it had.
		answer(() -> act(mF, "Save As"), choose(new File(dir, "none/copy")));
		mF.addTagField.setText("y");
		mF.addTag();
		assertEquals(List.of("y"), open(db).getTags());
		// Save As adds the .ckd extension; from then on tags go only to the copy, and the original
		// keeps just y.
		answer(() -> act(mF, "Save As"), choose(new File(dir, "copy")));
		File copy = new File(dir, "copy.ckd");
		assertEquals(copy, data.getDatabase());
		titleEnds(mF, "1.png 2/2");
		mF.addTagField.setText("z");
		mF.addTag();
		assertEquals(List.of("y", "z"), open(copy).getTags());
		assertEquals(List.of("y"), open(db).getTags());
		assertEquals(2, open(copy).getImages().size());
	}

	@Test
	void exportCopiesTheImagesInViewAndSkipsMissingFiles() throws Exception {
		// Images 1 to 3 are untagged; 3.png is deleted so its copy fails and is left out, and the
		// old 1.png in out is replaced byte for byte.
		MainFrame mF = frame(new Database(), library(dir, "x", "", "", ""));
		new File(dir, "3.png").delete();
		act(mF, "Untagged");
		File out = new File(dir, "out");
		out.mkdir();
		Files.writeString(new File(out, "1.png").toPath(), "old");
		answer(() -> act(mF, "Export Selected"), choose(out));
		waitFor(() -> true);
		assertEquals(Set.of("1.png", "2.png"), Set.of(out.list()));
		for (String name : out.list())
			assertArrayEquals(Files.readAllBytes(new File(dir, name).toPath()), Files.readAllBytes(new File(out, name).toPath()));
	}
}
