/*
 * Each test calls Main.main with one kind of arguments and then looks for the shown MainFrame with
 * window, which polls for it.
 */
package tis4.uk.ac.aber.users.imageviewer.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tis4.uk.ac.aber.users.imageviewer.gui.MainFrameTest.titleEnds;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import tis4.uk.ac.aber.users.imageviewer.Fixtures;
import tis4.uk.ac.aber.users.imageviewer.Main;

class MainTest extends Fixtures {

	@Test
	void noArgumentsOpensDataCkdInTheWorkingFolder() throws Exception {
		// user.dir points at the temporary folder so data.ckd is made there, and is set back even
		// if main throws.
		String home = System.getProperty("user.dir");
		System.setProperty("user.dir", dir.toString());
		try {
			Main.main(new String[0]);
		} finally {
			System.setProperty("user.dir", home);
		}
		// With an empty database the title is the bare program name.
		assertEquals("ChocolateKoala", window(MainFrame.class).getTitle());
		assertTrue(open(new File(dir, "data.ckd")).getImages().isEmpty());
	}

	@Test
	void dbOpensThatDatabase() throws Exception {
		Main.main(new String[] { "-db", library(dir, "").toString() });
		titleEnds(window(MainFrame.class), "0.png 1/1");
	}

	@Test
	void fileShowsThatImage() throws Exception {
		// A two-colour palette image, as many PNG and GIF files are.
		IndexColorModel palette = new IndexColorModel(1, 2, new byte[] { 0, -1 }, new byte[] { 0, -1 }, new byte[] { -1, -1 });
		BufferedImage b = new BufferedImage(40, 30, BufferedImage.TYPE_BYTE_BINARY, palette);
		File f = new File(dir, "blue.png");
		ImageIO.write(b, "png", f);
		Main.main(new String[] { "-file", f.toString() });
		MainFrame m = window(MainFrame.class);
		waitFor(() -> shown(m.imagePanel).equals(Color.BLUE));
	}

	@Test
	void oneImageOpensItsFolderOnThatImage() throws Exception {
		image(dir, "a.png", Color.RED);
		image(dir, "sub/c.png", Color.BLUE);
		File b = image(dir, "b.png", Color.GREEN);
		// Opening a lone image lists the image files of its folder and subfolders, three here, and
		// shows the given one.
		Main.main(new String[] { b.toString() });
		MainFrame m = window(MainFrame.class);
		waitFor(() -> m.getTitle().contains(b + " "));
		titleEnds(m, "/3");
	}

	@Test
	void anyOtherOptionPrintsTheUsageAndShowsTheWindow() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard output is captured to check for the usage line, then restored.
		System.setOut(new PrintStream(printed));
		try {
			Main.main(new String[] { "-x", "y" });
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("java -jar chocolatekoala.jar option file"));
		// An unknown option still leaves the window open.
		assertTrue(window(MainFrame.class).isShowing());
	}
}
