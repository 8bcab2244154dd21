package tis4.uk.ac.aber.users.imageviewer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import tis4.uk.ac.aber.users.imageviewer.data.Database;
import tis4.uk.ac.aber.users.imageviewer.data.ImageData;
import tis4.uk.ac.aber.users.imageviewer.gui.LoadingFrame;
import tis4.uk.ac.aber.users.imageviewer.gui.MainFrame;

/**
 * Shared test helpers: image files, databases, waiting, and answers to the dialogs a person
 * would answer. Tests that extend it get a temporary folder, and their windows are closed after.
 */
public class Fixtures {
	@TempDir
	protected File dir;

	//Write a 40x30 image of one colour, in the format its name ends with.
	public static File image(File dir, String name, Color colour) throws IOException {
		BufferedImage b = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		Graphics g = b.getGraphics();
		g.setColor(colour);
		g.fillRect(0, 0, 40, 30);
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		ImageIO.write(b, name.substring(name.lastIndexOf('.') + 1), f);
		return f;
	}

	//Open a database file, creating its tables, as MainFrame.openDatabase does.
	public static Database open(File file) {
		Database d = new Database();
		d.setDatabase(file);
		d.connect();
		d.setup();
		d.loadImages();
		d.loadTags();
		return d;
	}

	//Write a database holding these images, in this order, and these tags.
	public static File database(File file, ArrayList<ImageData> images, String... tags) {
		Database d = open(file);
		for (ImageData i : images) d.saveAnImage(i);
		for (String t : tags) d.addTag(t);
		d.saveTags();
		d.disconnect();
		return file;
	}

	public static final Color[] COLOURS = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW };

	//A database lib.ckd of one image for each tag string, image i named i.png in COLOURS[i].
	public static File library(File dir, String... tags) throws IOException {
		ArrayList<ImageData> images = new ArrayList<ImageData>();
		ArrayList<String> all = new ArrayList<String>();
		for (int i = 0; i < tags.length; i++) {
			images.add(new ImageData(image(dir, i + ".png", COLOURS[i]).toString(), tags[i]));
			all.addAll(images.get(i).getTags());
		}
		return database(new File(dir, "lib.ckd"), images, all.toArray(new String[0]));
	}

	//A main frame over a database file, as Main opens one.
	public static MainFrame frame(Database data, File file) {
		MainFrame m = new MainFrame(data);
		m.openDatabase(file);
		return m;
	}

	//Wait until the condition holds and every progress window has closed.
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400 && !(condition.getAsBoolean() && noLoadingFrames()); i++) Thread.sleep(50);
		assertTrue(condition.getAsBoolean(), "condition never held");
		assertTrue(noLoadingFrames(), "a progress window stayed open");
	}

	private static boolean noLoadingFrames() {
		for (Window w : Window.getWindows()) if (w instanceof LoadingFrame && w.isDisplayable()) return false;
		return true;
	}

	//The colour at the centre of what a panel paints.
	public static Color shown(JPanel panel) {
		BufferedImage b = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		panel.setSize(40, 30);
		panel.paint(b.getGraphics());
		return new Color(b.getRGB(20, 15));
	}

	//Every component of a type inside a container, in the order they were added.
	public static <T> ArrayList<T> find(Container c, Class<T> type) {
		ArrayList<T> found = new ArrayList<T>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) found.add(type.cast(k));
			if (k instanceof Container) found.addAll(find((Container) k, type));
		}
		return found;
	}

	//Press the button with this label.
	public static void press(Container c, String label) {
		for (JButton b : find(c, JButton.class)) if (label.equals(b.getText())) b.doClick();
	}

	//A visible window of a type.
	public static <T> T window(Class<T> type) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			for (Window w : Window.getWindows()) if (type.isInstance(w) && w.isShowing()) return type.cast(w);
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	//Run an action on the event thread and answer each dialog it shows, in turn.
	@SafeVarargs
	public static void answer(Runnable action, Consumer<JDialog>... replies) throws Exception {
		Thread t = new Thread(() -> {
			try {
				SwingUtilities.invokeAndWait(action);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		t.start();
		for (Consumer<JDialog> reply : replies) {
			JDialog d = window(JDialog.class);
			SwingUtilities.invokeAndWait(() -> reply.accept(d));
			waitFor(() -> !d.isShowing());
		}
		t.join(20000);
	}

	//Type or pick a value in an input dialog and press OK.
	public static Consumer<JDialog> input(Object value) {
		return d -> {
			JOptionPane p = find(d, JOptionPane.class).get(0);
			p.setInputValue(value);
			p.setValue(JOptionPane.OK_OPTION);
		};
	}

	//Press Yes (or another option) in a confirm dialog.
	public static Consumer<JDialog> option(int option) {
		return d -> find(d, JOptionPane.class).get(0).setValue(option);
	}

	//Choose a file or folder in a file dialog.
	public static Consumer<JDialog> choose(File f) {
		return d -> {
			JFileChooser c = find(d, JFileChooser.class).get(0);
			c.setSelectedFile(f);
			c.approveSelection();
		};
	}

	//The items of a list, in order.
	public static ArrayList<Object> items(JList<?> list) {
		ArrayList<Object> items = new ArrayList<Object>();
		for (int i = 0; i < list.getModel().getSize(); i++) items.add(list.getModel().getElementAt(i));
		return items;
	}

	//A menu item of a frame's menu bar, by its label.
	public static JMenuItem menuItem(JFrame frame, String label) {
		for (JMenu m : find(frame.getContentPane(), JMenu.class))
			for (Component c : m.getMenuComponents())
				if (label.equals(((JMenuItem) c).getText())) return (JMenuItem) c;
		throw new AssertionError("no menu item " + label);
	}

	//Close every window a test left open.
	@AfterEach
	public void closeAll() {
		for (Window w : Window.getWindows()) w.dispose();
	}
}
