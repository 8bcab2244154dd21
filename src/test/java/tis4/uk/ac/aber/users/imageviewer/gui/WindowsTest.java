/*
 * Tests the windows MainFrame opens for editing tags, selecting tags and full screen, and its
 * slideshow, finding each window with window and driving it by its buttons, lists and keys.
 */
package tis4.uk.ac.aber.users.imageviewer.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tis4.uk.ac.aber.users.imageviewer.gui.MainFrameTest.*;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

import tis4.uk.ac.aber.users.imageviewer.Fixtures;
import tis4.uk.ac.aber.users.imageviewer.data.Database;

class WindowsTest extends Fixtures {

	@Test
	void editTagsRemovesTheCheckedTags() throws Exception {
		File db = library(dir, "b", "a:c");
		MainFrame mF = frame(new Database(), db);
		act(mF, "Tags");
		EditTags t = window(EditTags.class);
		// Every box but a is checked, so b and c go; the current image had only b, so no tag stays
		// selected.
		for (JCheckBox box : mF.getBoxes()) box.setSelected(!box.getText().equals("a"));
		press(t, "Remove");
		assertEquals(List.of("a"), items(tagList(mF)));
		assertTrue(tagList(mF).isSelectionEmpty());
		assertFalse(t.isDisplayable());
		assertEquals(List.of("a"), open(db).getTags());
	}

	@Test
	void selectTagsFiltersByAllOneAndNone() throws Exception {
		MainFrame mF = frame(new Database(), library(dir, "x:y", "x", "y", ""));
		act(mF, "Select Tags");
		SearchTags s = window(SearchTags.class);
		// The three lists are taken in order as all of, one of and none of; needing x, one of x
		// and no y leaves image 1 alone.
		ArrayList<JList> lists = find(s.getContentPane(), JList.class);
		lists.get(0).setSelectedValue("x", false);
		lists.get(1).setSelectedValue("x", false);
		lists.get(2).setSelectedValue("y", false);
		press(s, "Search");
		titleEnds(mF, "1.png 1/1");
	}

	@Test
	void fullScreenTakesArrowsDeleteAndEscape() throws Exception {
		MainFrame mF = frame(new Database(), library(dir, "", "", ""));
		act(mF, "Fullscreen");
		FullScreen f = window(FullScreen.class);
		f.keyPressed(key(f, KeyEvent.VK_RIGHT));
		titleEnds(mF, "1.png 2/3");
		// Deleting image 1 from full screen shows the next image, now 2/2.
		answer(() -> f.keyPressed(key(f, KeyEvent.VK_DELETE)), option(JOptionPane.YES_OPTION));
		titleEnds(mF, "2.png 2/2");
		f.keyPressed(key(f, KeyEvent.VK_ESCAPE));
		assertFalse(f.isDisplayable());
		// F11 in the main frame opens full screen again after Escape closed it.
		mF.listener.keyPressed(key(mF, KeyEvent.VK_F11));
		assertTrue(window(FullScreen.class).isShowing());
	}

	@Test
	void slideshowsAdvanceUntilStopped() throws Exception {
		MainFrame mF = frame(new Database(), library(dir, "", "", ""));
		// A fifth of a second per slide lets the title reach 2/3 quickly.
		mF.setSlideshowTime(0.2);
		mF.slideshowButton.doClick();
		waitFor(() -> mF.getTitle().endsWith("2/3"));
		mF.slideshowButton.doClick();
		assertNull(mF.listener.slide);
		// Both the Slideshow menu item and F5 start a slideshow that opens full screen.
		for (Runnable start : new Runnable[] { () -> menuItem(mF, "Slideshow").doClick(),
				() -> mF.listener.keyPressed(key(mF, KeyEvent.VK_F5)) }) {
			// Started twice, as F5 pressed while one runs: Escape still stops all advancing.
			start.run();
			start.run();
			FullScreen f = window(FullScreen.class);
			String title = mF.getTitle();
			waitFor(() -> !mF.getTitle().equals(title));
			f.keyPressed(key(f, KeyEvent.VK_ESCAPE));
			assertNull(mF.listener.slide);
			assertFalse(f.isDisplayable());
			// After a pause, ten checks a tenth of a second apart must see the title unchanged.
			Thread.sleep(500);
			String stopped = mF.getTitle();
			for (int i = 0; i < 10; i++) {
				Thread.sleep(100);
				assertEquals(stopped, mF.getTitle());
			}
		}
	}
}
