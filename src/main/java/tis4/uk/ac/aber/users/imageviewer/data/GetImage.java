package tis4.uk.ac.aber.users.imageviewer.data;

import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import tis4.uk.ac.aber.users.imageviewer.gui.ImagePanel;

/**
 * class for getting images to display them in the image view panel
 * 
 */
public class GetImage implements Runnable
{
    private ImageData data;
    private ImagePanel panel;
    private BufferedImage image;
    private boolean enableBlur = false;
    private boolean nextImage = false;

    /**
     * @param panel
     *            the panel object to display the image on
     * @param data
     *            the image data object to get the image path from
     * @param enableBlur
     *            if blur should be enabled
     * @param nextImage
     *            if this is for loading the next image in the background
     */
    public GetImage(ImagePanel panel, ImageData data, boolean enableBlur,
	    boolean nextImage)
    {
	this.panel = panel;
	this.data = data;
	this.enableBlur = enableBlur;
	this.nextImage = nextImage;
    }

    @Override
    public void run()
    {
	try
	{
	    // make sure the image data object is not null and the image
	    // actually exists in the disk
	    if (data != null && new File(data.getPath()).exists())
	    {
		// A file that ImageIO cannot decode reads as null; it is not blurred, and the panel shows
		// no picture for it.
		image = ImageIO.read(new File(data.getPath()));
		if (enableBlur && image != null)
		{
		    // A 3x3 box blur; nine weights of 1/9 sum to 1, so brightness is kept. ConvolveOp's
		    // default edge handling zero-fills the border pixels. The result is plain ARGB, since
		    // a palette image's own type turns the blurred picture black.
		    float[] blurKernel = { 1 / 9f, 1 / 9f, 1 / 9f, 1 / 9f,
			    1 / 9f, 1 / 9f, 1 / 9f, 1 / 9f, 1 / 9f };

		    BufferedImageOp blur = new ConvolveOp(new Kernel(3, 3,
			    blurKernel));

		    image = blur.filter(image, new BufferedImage(
			    image.getWidth(), image.getHeight(),
			    BufferedImage.TYPE_INT_ARGB));
		}
		// A background load only fills the panel's next buffer. A current-image load displays it,
		// unless the panel has moved on to another image since, and then starts loading the next
		// one.
		if (this.nextImage)
		{
		    panel.setNextBufferedImage(image, data);
		}
		else
		{
		    panel.setBufferedImage(image, data);
		    panel.startNext();
		}

	    }

	}
	catch (IOException e)
	{
	    e.printStackTrace();
	}
    }

}
