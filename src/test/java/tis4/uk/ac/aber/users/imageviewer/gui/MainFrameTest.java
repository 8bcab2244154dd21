/*
 * Tests MainFrame's navigation, tagging, deleting, views, Goto, shuffle, slide time and exit by
 * calling its listener with made-up action and key events, then reading the title, the tag list
 * and the painted image panel. The title ends with the image path and a one-based position over
 * the view size, so most checks match its end. Results on disk are checked by reopening the
 * database file.
 */
package tis4.uk.ac.aber.users.imageviewer.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JList;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

import tis4.uk.ac.aber.users.imageviewer.Fixtures;
import tis4.uk.ac.aber.users.imageviewer.data.Database;
import tis4.uk.ac.aber.users.imageviewer.data.ImageData;

class MainFrameTest extends Fixtures {

	/**
	 * Sends a command the way the menus and buttons would, by its action command string, on the
	 * calling thread.
	 */
	static void act(MainFrame mF, String command) {
		mF.listener.actionPerformed(new ActionEvent(mF, ActionEvent.ACTION_PERFORMED, command));
	}

	/**
	 * A key press with no modifiers and no character, enough for the listener's keyPressed.
	 */
	static KeyEvent key(Component source, int code) {
		return new KeyEvent(source, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED);
	}

	static void titleEnds(MainFrame mF, String end) {
		assertTrue(mF.getTitle().endsWith(end), mF.getTitle());
	}

	/**
	 * The first JList in the content pane is taken to be the tag list.
	 */
	static JList<?> tagList(MainFrame mF) {
		return find(mF.getContentPane(), JList.class).get(0);
	}

	@Test
	void nextAndPreviousWrapAtBothEnds() throws Exception {
		MainFrame mF = frame(new Database(), library(dir, "", "", ""));
		// Previous from the first image goes to the last, Right from the last goes back to the
		// first, and Left after Next returns to it.
		titleEnds(mF, new File(dir, "0.png") + " 1/3");
		act(mF, "Previous");
		titleEnds(mF, "2.png 3/3");
		mF.listener.keyPressed(key(mF, KeyEvent.VK_RIGHT));
		titleEnds(mF, "0.png 1/3");
		act(mF, "Next");
		mF.listener.keyPressed(key(mF, KeyEvent.VK_LEFT));
		titleEnds(mF, "0.png 1/3");
	}

	@Test
	void theNextImageIsPreloaded() throws Exception {
		File db = library(dir, "", "", "");
		// A file that cannot be decoded shows no picture, and the image after it is still preloaded.
		Files.writeString(new File(dir, "1.png").toPath(), "not an image");
		MainFrame mF = frame(new Database(), db);
		waitFor(() -> shown(mF.imagePanel).equals(COLOURS[0]));
		// Each file is deleted a second after the step before and just before moving to it, so
		// what shows can only come from the copy loaded in advance; image 1 does not decode, so
		// the panel shows only its background.
		for (int i = 1; i < 3; i++) {
			Thread.sleep(1000);
			new File(dir, i + ".png").delete();
			mF.next();
			assertEquals(i == 1 ? mF.imagePanel.getBackground() : COLOURS[i], shown(mF.imagePanel), "image " + i);
		}
	}

	@Test
	void aSlowLoadOfAnImageMovedPastDoesNotCoverTheNext() throws Exception {
		// A 2000 by 1500 image loads slowly; moving on at once must leave the small red image
		// shown after that load ends.
		File big = new File(dir, "big.png");
		ImageIO.write(new BufferedImage(2000, 1500, BufferedImage.TYPE_INT_RGB), "png", big);
		ArrayList<ImageData> images = new ArrayList<ImageData>();
		images.add(new ImageData(big.toString(), ""));
		images.add(new ImageData(image(dir, "red.png", Color.RED).toString(), ""));
		MainFrame mF = frame(new Database(), database(new File(dir, "lib.ckd"), images));
		mF.next();
		Thread.sleep(2000);
		assertEquals(Color.RED, shown(mF.imagePanel));
	}

	@Test
	void addTagKeepsLettersAndDigitsAndStoresIt() throws Exception {
		File db = library(dir, "");
		MainFrame mF = frame(new Database(), db);
		// Enter in the field and the Add Tag command both add a tag; anything but letters and
		// digits is dropped, and the list comes out sorted.
		mF.addTagField.setText("red car!");
		mF.listener.keyPressed(key(mF.addTagField, KeyEvent.VK_ENTER));
		mF.addTagField.setText("b-1");
		act(mF, "Add Tag");
		assertEquals(List.of("b1", "redcar"), items(tagList(mF)));
		assertEquals(List.of("b1", "redcar"), open(db).getTags());
		File none = new File(dir, "empty.ckd");
		MainFrame empty = frame(new Database(), none);
		empty.addTagField.setText("c");
		act(empty, "Add Tag");
		assertEquals(List.of("c"), open(none).getTags());
	}

	@Test
	void selectedTagsAreStoredOnTheImageWhenMovingOn() throws Exception {
		File db = library(dir, "a:b", "");
		MainFrame mF = frame(new Database(), db);
		// The first image's tags are selected on opening, and the selection made on the second is
		// stored when moving on.
		assertEquals(List.of("a", "b"), tagList(mF).getSelectedValuesList());
		act(mF, "Next");
		tagList(mF).setSelectedIndex(1);
		act(mF, "Next");
		ArrayList<ImageData> stored = open(db).getImages();
		assertEquals("a:b", stored.get(0).getTagsForDB());
		assertEquals("b", stored.get(1).getTagsForDB());
	}

	@Test
	void deleteRemovesTheRowAndFileOnlyWhenConfirmed() throws Exception {
		File db = library(dir, "", "", "");
		MainFrame mF = frame(new Database(), db);
		// No leaves the file in place; Yes through the Delete key removes both file and row, and
		// the view moves to the next image.
		answer(() -> act(mF, "Delete"), option(JOptionPane.NO_OPTION));
		assertTrue(new File(dir, "0.png").exists());
		answer(() -> mF.listener.keyPressed(key(mF, KeyEvent.VK_DELETE)), option(JOptionPane.YES_OPTION));
		assertFalse(new File(dir, "0.png").exists());
		assertEquals(2, open(db).getImages().size());
		titleEnds(mF, "1.png 1/2");
	}

	@Test
	void viewAllAndUntagged() throws Exception {
		MainFrame mF = frame(new Database(), library(dir, "", "x", "x"));
		// Untagged leaves only image 0, shown first although the last image was current; All
		// brings back the three.
		act(mF, "Previous");
		act(mF, "Untagged");
		titleEnds(mF, "0.png 1/1");
		act(mF, "All");
		titleEnds(mF, "0.png 1/3");
	}

	@Test
	void gotoAsksAgainUntilANumberInRange() throws Exception {
		MainFrame mF = frame(new Database(), library(dir, "", "", ""));
		// A word and an out-of-range number each bring the dialog back; 2 goes to the second
		// image.
		answer(() -> act(mF, "Goto"), input("two"), input("4"), input("2"));
		titleEnds(mF, "1.png 2/3");
	}

	@Test
	void shuffleViewsTheSameImagesInAFixedOrder() throws Exception {
		Database data = new Database();
		MainFrame mF = frame(data, library(dir, "", "", "", ""));
		// The shuffled view is a new list of the same four images that stays the same object until
		// a second click returns to the full list.
		mF.shuffleButton.doClick();
		ArrayList<ImageData> shuffled = data.getViewImages();
		assertNotSame(data.getImages(), shuffled);
		assertTrue(shuffled.containsAll(data.getImages()) && shuffled.size() == 4);
		assertSame(shuffled, data.getViewImages());
		titleEnds(mF, shuffled.get(0).getPath() + " 1/4");
		mF.shuffleButton.doClick();
		assertSame(data.getImages(), data.getViewImages());
	}

	@Test
	void slideTimeIsANumberOfAtLeastTwoSeconds() throws Exception {
		MainFrame mF = frame(new Database(), library(dir, ""));
		// After a word the dialog asks again, and after 1 the time is two seconds; 2.5 is kept as
		// given.
		answer(() -> act(mF, "Set Slide Time"), input("soon"), input("1"));
		assertEquals(2.0, mF.getSlideshowTime());
		answer(() -> act(mF, "Set Slide Time"), input("2.5"));
		assertEquals(2.5, mF.getSlideshowTime());
	}

	@Test
	void closingTheWindowExits() throws Exception {
		// Runs this class's main in a new JVM with the same class path, so the exit on closing
		// ends that process, with status 0, and not the test run.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), getClass().getName(), library(dir, "").toString())
				.inheritIO().start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
	}

	//Run by closingTheWindowExits in a process of its own.
	public static void main(String[] args) {
		MainFrame mF = frame(new Database(), new File(args[0]));
		mF.dispatchEvent(new WindowEvent(mF, WindowEvent.WINDOW_CLOSING));
	}
}
