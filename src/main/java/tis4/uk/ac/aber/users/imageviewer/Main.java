/*
 * Starts the image viewer: it builds one Database and the main window around it, picks what to
 * open from the command-line arguments, then shows the window. Two arguments open a named database
 * file (-db) or a single image (-file). One argument imports every image in that image's folder
 * into a throwaway database and preselects the image by its content hash. No arguments open
 * data.ckd in the working directory, creating it first when it is missing.
 */
package tis4.uk.ac.aber.users.imageviewer;

import java.io.File;
import java.io.IOException;

import tis4.uk.ac.aber.users.imageviewer.data.Database;
import tis4.uk.ac.aber.users.imageviewer.data.ImageData;
import tis4.uk.ac.aber.users.imageviewer.data.threads.Importer;
import tis4.uk.ac.aber.users.imageviewer.gui.LoadingFrame;
import tis4.uk.ac.aber.users.imageviewer.gui.MainFrame;

/**
 * main class with a main method to init it all
 *
 */
public class Main
{
    /**
     *
     * @param args command line arguments (-db file, -file file, or a single
     *            image file)
     */
    public static void main(String[] args)
    {
	Database db = new Database();
	MainFrame m = new MainFrame(db);
	// Three or more arguments match neither branch, so the window opens with no database or image
	// chosen and no usage text.
	if (args.length > 0)
	{
	    if (args.length == 2)
	    {
		if (args[0].equals("-db"))
		{
		    m.openDatabase(new File(args[1]));
		}
		else if (args[0].equals("-file"))
		{
		    m.setImage(args[1]);
		}
		else
		{
		    // Reached for any two-argument call whose first word is neither -db nor -file.
		    System.out.println("Command line usage");
		    System.out.println("java -jar chocolatekoala.jar option file");
		    System.out.println("Options: -db -file");
		}
	    }
	    else if (args.length == 1)
	    {
		try
		{
		    // A new temporary database is used here, so opening a single image never writes to
		    // data.ckd. It is deleted when the program exits.
		    File tempDb = File.createTempFile("chocolatekoala", ".ckd");
		    tempDb.deleteOnExit();
		    if (tempDb.exists() && tempDb.canWrite() && tempDb.canRead())
		    {
			m.openDatabase(tempDb);
			File imageFile = new File(args[0]);
			// getAbsoluteFile is needed because a bare name such as "pic.jpg" has a null parent;
			// made absolute, its parent is the working directory.
			File folder = imageFile.getAbsoluteFile().getParentFile();


			LoadingFrame loadingFrame = new LoadingFrame("Importing Images");
			Importer importer = new Importer(loadingFrame, db, m, folder);
			// run() is called directly, so the whole folder import finishes on this thread before
			// the image's hash is taken below.
			importer.run();

			ImageData imageData = new ImageData(imageFile);
			// The hash is an MD5 of the file's bytes, so the default image is matched by content
			// rather than by path.
			imageData.generateHash();
			m.setDefaultImage(imageData.getHash());
		    }
		    else
		    {
			System.err.println("Could not open temp database");
		    }
		}
		catch (IOException e)
		{
		    System.out.println("Could not create temp database");
		}
	    }
	}
	else
	{
	    // For a working directory of /home/u this gives /home/u/data.ckd.
	    File dbFile = new File(System.getProperty("user.dir") + System.getProperty("file.separator") + "data.ckd");
	    File dbDir = new File(dbFile.getParent());
	    dbDir.mkdirs();
	    if (!dbFile.exists())
	    {
		try
		{
		    dbFile.createNewFile();
		}
		catch (IOException e)
		{
		    System.err.println("Could not create a default database file");
		}
	    }
	    // Checked again because createNewFile may have failed above, leaving no usable file.
	    if (dbFile.exists() && dbFile.canWrite() && dbFile.canRead())
	    {
		m.openDatabase(dbFile);
	    }
	    else
	    {
		System.err.println("Could not open default database");
	    }
	    
	}
	m.setVisible(true);
    }
}
