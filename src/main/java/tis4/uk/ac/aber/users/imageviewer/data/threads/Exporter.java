package tis4.uk.ac.aber.users.imageviewer.data.threads;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import tis4.uk.ac.aber.users.imageviewer.data.Database;
import tis4.uk.ac.aber.users.imageviewer.data.ImageData;
import tis4.uk.ac.aber.users.imageviewer.gui.LoadingFrame;

public class Exporter implements Runnable {
	private Database d;
	private LoadingFrame f;
	private File folder;

	/**
	 * Copies the files of the images in view into the folder. The loading frame comes from the
	 * caller and is closed at the end of run; the database is not changed.
	 */
	public Exporter(LoadingFrame f, Database d, File folder) {
		this.d = d;
		this.f = f;
		this.folder = folder;

	}

	@Override
	public void run() {
		ArrayList<ImageData> images = d.getViewImages();
		for (int i = 0; i < images.size(); i++) {
			f.setCurrent(i);
			File source = new File(images.get(i).getPath());
			// A file of the same name in the folder is replaced. A failed copy is reported and the
			// rest are still exported.
			try {
				Files.copy(source.toPath(), new File(folder, source.getName()).toPath(),
						StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				System.err.println("Could not export " + source);
			}
		}
		f.removeMe();
	}

}
