/*
 * Background job that removes dud images from the database, closes the loading frame it was given,
 * then resets the view to all images and redraws the main window.
 */
package tis4.uk.ac.aber.users.imageviewer.data.threads;

import tis4.uk.ac.aber.users.imageviewer.data.Database;
import tis4.uk.ac.aber.users.imageviewer.gui.LoadingFrame;
import tis4.uk.ac.aber.users.imageviewer.gui.MainFrame;

public class DudRemover implements Runnable {
	private LoadingFrame f;
	private Database d;
	private MainFrame mF;

	public DudRemover(LoadingFrame f, Database d, MainFrame mF) {
		this.d = d;
		this.f = f;
		this.mF = mF;

	}

	@Override
	public void run() {
		d.removeDuds();
	    f.removeMe();
		d.setViewImages(d.getImages());
		mF.reload();
	}

}
