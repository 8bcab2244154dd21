/*
 * Background job that hashes every image, then removes duplicates in numbered passes until a pass
 * removes nothing; after that the view is reset to all images and the main window is reloaded.
 */
package tis4.uk.ac.aber.users.imageviewer.data.threads;

import tis4.uk.ac.aber.users.imageviewer.data.Database;
import tis4.uk.ac.aber.users.imageviewer.gui.LoadingFrame;
import tis4.uk.ac.aber.users.imageviewer.gui.MainFrame;

public class DupeRemover implements Runnable {
	private LoadingFrame f;
	private Database d;
	private MainFrame mF;

	public DupeRemover(Database d, MainFrame mF) {
		// The hash progress frame is built and shown as soon as the job is created, sized to the
		// image count at that moment.
		f = new LoadingFrame("Generating Hashes",d.getImages().size());
		f.setVisible(true);
		f.setAlwaysOnTop(true);
		this.d = d;
		this.mF = mF;
	}

	@Override
	public void run() {
	    f.setTitle("Generating Image Hashes");
		d.generateHashes(f);
		LoadingFrame detecting = new LoadingFrame("Detecting Duplicates",d.getImages().size());
		detecting.setVisible(true);
		detecting.setAlwaysOnTop(true);
		int oldNumber = 0;
		int newNumber = 0;
		int pass=1;
		do {
			oldNumber = d.getImages().size();
			d.removeDupes(detecting,pass);
			newNumber = d.getImages().size();
			pass++;
		}while(oldNumber != newNumber);
		
		detecting.removeMe();
		d.setViewImages(d.getImages());
		mF.reload();
	}

}
