/*
 * Background job that hashes every image in the database, with a progress frame sized to the image
 * count and shown as soon as the job is built.
 */
package tis4.uk.ac.aber.users.imageviewer.data.threads;

import tis4.uk.ac.aber.users.imageviewer.data.Database;
import tis4.uk.ac.aber.users.imageviewer.gui.LoadingFrame;

public class HashGenerator implements Runnable {
    private Database d;
    private LoadingFrame f;
    
    public HashGenerator(Database d){
        this.f = new LoadingFrame("Generating Hashes", d.getImages().size());
        f.setVisible(true);
        f.setAlwaysOnTop(true);
        this.d = d;
    }
    
    @Override
    public void run() {
        d.generateHashes(f);
    }
}
