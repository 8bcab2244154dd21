/*
 * Advances the main window one image per interval until stop is called from another thread through
 * the volatile flag.
 */
package tis4.uk.ac.aber.users.imageviewer.data.threads;

import tis4.uk.ac.aber.users.imageviewer.gui.MainFrame;

public class Slideshow implements Runnable {
    private MainFrame mF;
    private volatile boolean running;
    
    public Slideshow(MainFrame m){
        running = true;
        mF = m;
    }

    @Override
    public void run() {
        while(running){
        	try {
        		Thread.sleep((int)(mF.getSlideshowTime()*1000));
        		// The flag is checked again after the sleep, so a stop during the wait does not
        		// advance; an interval of 2.5 sleeps 2500 ms.
        		if(running) mF.next();
        	} catch (InterruptedException e) {
                System.out.println("Thread could not sleep");
            }
        }
    }
    
    public void stop() {
        running = false;
    }

}
