package tis4.uk.ac.aber.users.imageviewer.gui;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import tis4.uk.ac.aber.users.imageviewer.data.GetImage;
import tis4.uk.ac.aber.users.imageviewer.data.ImageData;

/**
 * Shows the current image scaled to fit and preloads the next one in the background. It mirrors
 * the image to a full-screen window when that is on.
 */
public class ImagePanel extends JPanel {
	
	private static final long serialVersionUID = -533747947643567518L;
	private BufferedImage image, nextImage;
	private ImageData nextData;
	// The image last asked for, so a slower load of an earlier one does not replace it.
	private ImageData current;
	private GetImage nextLoader = null;
	private boolean enableBlur=true;
	private boolean fullscreen=false;
	private FullScreen full=null;
	private MainFrame mF;
	
	public ImagePanel(MainFrame m) {
	    mF = m;
	}
	
	/**
	 * Acts only on a change of state. Turning on builds a new window showing the current image;
	 * turning off disposes it.
	 */
	public void setFullscreen(boolean f){		
		if (!fullscreen && f){
			full= new FullScreen(mF);
			full.setVisible(true);
		
	    	full.setImage(image);
		}
		if (fullscreen && !f) {
			full.dispose();
			full.setVisible(false);
		}
		
		fullscreen = f;
	}
	
	public void stopSlides(){
	    if (mF.listener.slide != null){
            mF.listener.slide.stop();
            mF.listener.slide = null;
        }
	}
	
	public void setImage(ImageData i){
	    current = i;
	    // If the request is the preloaded image, it is shown at once and the next preload starts.
	    // Otherwise it is loaded on a new thread.
	    if (nextData != null && i.getPath().equals(nextData.getPath())){
	        image = nextImage;
	        if (fullscreen && full != null) { full.setImage(image);}
	        super.repaint();
	        startNext();
	    }else{
		    GetImage g = new GetImage(this, i,enableBlur,false);
		    new Thread(g).start();}
	}
	
	public void setBufferedImage(BufferedImage b, ImageData d) {
		if (d != current) return;
		image = b;
	    if (fullscreen) full.setImage(image);
	    super.repaint();
	}
	
	public void startNext(){
	    // Does nothing until setNext has supplied a loader.
	    if (nextLoader != null) { new Thread(nextLoader).start(); }
	}
	
	public void setNextBufferedImage(BufferedImage b, ImageData nextImageData){
	    nextImage = b;
	    nextData = nextImageData;
	}
	
	/**
	 * Gives the loader that showing the current image starts. It is set before setImage, and the
	 * previous preload is kept, since it may hold the image about to be shown.
	 */
	public void setNext(ImageData i){
	    nextLoader = new GetImage(this, i,enableBlur, true);
	}
	
	@Override
	public void paintComponent(Graphics g) {
		if (image != null)
		{
			int h = getHeight();
			int w = getWidth();

			int iw = image.getWidth();
			int ih = image.getHeight();

			double hs = (double) ih / h;
			double ws = (double) iw / w;
			double whs = hs / ws;

			double ihw = (double) ih / iw;

			int ah = h;
			int aw = w;

			int sh = 0;
			int sw = 0;

			// Same fit-and-centre rule as the full-screen view. When whs equals 1, the image fills
			// the panel.
			if (whs > 1)
			{
				double s = h / ihw;
				aw = (int)  Math.round(s);
				sw = w / 2 - aw / 2;

			} else if (whs < 1)
			{
				double s = ihw * w;
				ah = (int)Math.round(s);
				sh = h / 2 - ah / 2;
			}
			g.setColor(getBackground());
			g.fillRect (0, 0, w, h);
			g.drawImage(image, sw, sh, w / 2 + aw / 2, h / 2 + ah / 2, 0, 0, iw, ih, null);
		}
		else
		{
			// No picture, as for a file that cannot be decoded: the background covers the last one.
			super.paintComponent(g);
		}
	}
}
