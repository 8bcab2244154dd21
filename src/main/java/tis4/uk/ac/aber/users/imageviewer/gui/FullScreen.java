/*
 * Undecorated full-screen window that shows one image scaled to fit and centred on black. It
 * passes the arrow, Delete, Escape and F11 keys to the main window.
 */
package tis4.uk.ac.aber.users.imageviewer.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;

public class FullScreen extends JFrame implements KeyListener{
	private static final long serialVersionUID = -31569271262155164L;
private BufferedImage image = null;
private MainFrame mF;

	public FullScreen(MainFrame m){
		super();
		setUndecorated(true);
		setTitle("Chocolate Koala FullScreen");
		addKeyListener(this);
		mF = m;
		GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().setFullScreenWindow(this);
	}
	
	public void setImage(BufferedImage b){
		image = b;
		repaint();
	}
	
	@Override
	public void paint(Graphics g){
		if (image != null)
		{
			int h = getHeight();
			int w = getWidth();

			int iw = image.getWidth();
			int ih = image.getHeight();

			double hs = (double) ih / h;
			double ws = (double) iw / w;
			// whs compares the image's shape with the window's: above 1 the image is relatively
			// taller, so it fills the height; below 1 it fills the width; at exactly 1 it fills
			// the whole window.
			double whs = hs / ws;

			double ihw = (double) ih / iw;

			int ah = h;
			int aw = w;

			int sh = 0;
			int sw = 0;

			if (whs > 1)
			{
				double s = h / ihw;
				aw = (int)  Math.round(s);
				// For example, a 1000x1000 image in a 1920x1080 window gives whs of about 1.78, aw
				// of 1080 and sw of 420, so it is drawn from x 420 to 1500 over the full height.
				sw = w / 2 - aw / 2;

			} else if (whs < 1)
			{
				double s = ihw * w;
				ah = (int)Math.round(s);
				sh = h / 2 - ah / 2;
			}
			
			g.setColor(Color.BLACK);
			g.fillRect (0, 0, w, h);
			g.drawImage(image, sw, sh, w / 2 + aw / 2, h / 2 + ah / 2, 0, 0, iw, ih, null);
		}
		else
		{
			// No picture, as for a file that cannot be decoded: black covers the last one.
			g.setColor(Color.BLACK);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {}

	@Override
	public void keyPressed(KeyEvent e) {
		int key = e.getKeyCode();
		
		switch (key){
			// Escape also stops the slideshow and, with no break, goes on to the F11 steps.
			case KeyEvent.VK_ESCAPE:
				mF.imagePanel.setFullscreen(false);
				mF.imagePanel.stopSlides();
				dispose();
			case KeyEvent.VK_F11:
				mF.imagePanel.setFullscreen(false);
				dispose();
				break;
			case KeyEvent.VK_LEFT:
				mF.previous();
				break;
			case KeyEvent.VK_RIGHT:
				mF.next();
				break;
			case KeyEvent.VK_DELETE:
				mF.deleteImage();
				break;
			default:
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {}
}
