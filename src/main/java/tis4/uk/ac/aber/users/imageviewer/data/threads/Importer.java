/*
 * Background job that imports a folder into the database, retitling the given loading frame at
 * each stage.
 */
package tis4.uk.ac.aber.users.imageviewer.data.threads;

import java.io.File;

import tis4.uk.ac.aber.users.imageviewer.data.Database;
import tis4.uk.ac.aber.users.imageviewer.gui.LoadingFrame;
import tis4.uk.ac.aber.users.imageviewer.gui.MainFrame;

public class Importer implements Runnable {
	private Database d;
	private LoadingFrame f;
	private MainFrame mF;
	private File file;

	public Importer(LoadingFrame f, Database d, MainFrame mF, File file) {
		this.d = d;
		this.f = f;
		this.mF = mF;
		this.file = file;

	}

	@Override
	public void run() {
		f.setTitle("Scanning to memory");
        // The steps run in order: preparation, file scan, saving the new files, then a full
        // reload, so the view and the main window show the imported images before the frame is
        // removed.
        d.readyForImport();
        d.importFiles(file);
        f.setTitle("Importing to Database");
        d.saveImages(d.getNewFiles());
        f.setTitle("Reloading Images");
        d.loadImages();
        d.setViewImages(d.getImages());
        mF.reload();
        f.removeMe();
	}

}
