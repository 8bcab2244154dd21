/*
 * Keeps the image list and the tag list in memory and mirrors them to an SQLite file over one JDBC
 * connection. The expected order is setDatabase, connect, setup, then loadImages and loadTags;
 * every method that uses the connection fails with a null connection if connect was not called or
 * failed. Imports run readyForImport, importFiles, getNewFiles and then saveImages. The images
 * list also feeds the tag filters, the view and shuffle lists, and duplicate and missing-file
 * clean-up. Removing an image deletes its row and also its file on disk.
 */
package tis4.uk.ac.aber.users.imageviewer.data;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;

import javax.imageio.ImageIO;

import tis4.uk.ac.aber.users.imageviewer.gui.LoadingFrame;

public class Database
{
    ArrayList<ImageData> images = new ArrayList<ImageData>();
    ArrayList<String> tags = new ArrayList<String>();
    private File dataFile;
    /**
     * Stays null until readyForImport runs; importFile adds to it and fails on null.
     */
    ArrayList<ImageData> newFiles;
    ArrayList<ImageData> viewFiles = new ArrayList<ImageData>();
    /**
     * Same images as viewFiles in a random order, rebuilt by setViewImages; getViewImages picks
     * between them using shuffle.
     */
    ArrayList<ImageData> shuffleFiles = new ArrayList<ImageData>();
    private boolean shuffle = false;
    private Connection conn;

    public File getDataFile()
    {
	return this.dataFile;
    }

    public void setDatabase(File f)
    {
	dataFile = f;
    }

    public File getDatabase()
    {
	return dataFile;
    }

    public boolean connect()
    {
	try
	{
	    // Loads the SQLite JDBC driver class so DriverManager can resolve the "jdbc:sqlite:" URL;
	    // if the driver is not on the classpath, connect returns false.
	    Class.forName("org.sqlite.JDBC");
	    conn = DriverManager.getConnection("jdbc:sqlite:" + dataFile);
	    return true;
	}
	catch (SQLException e)
	{
	    e.printStackTrace();
	    return false;
	}
	catch (ClassNotFoundException e)
	{
	    e.printStackTrace();
	    return false;
	}
    }

    public void disconnect()
    {
	if (conn != null)
	{
	    try
	    {
		conn.close();
	    }
	    catch (SQLException e)
	    {
		System.err.println("Could not close database connection");
	    }
	}
    }

    public void setup()
    {
	Statement stat = null;
	try
	{
	    stat = conn.createStatement();
	    // "if not exists" lets setup run on an existing file without losing rows. The images table
	    // has no key, so saveAnImage deletes rows by path before it inserts.
	    stat.executeUpdate("create table if not exists images (path TEXT, tags TEXT, hash TEXT);");
	    stat.executeUpdate("create table if not exists tags (tag Text);");
	}
	catch (SQLException e)
	{
	    e.printStackTrace();
	}
	finally
	{
	    if (stat != null)
	    {
		try
		{
		    stat.close();
		}
		catch (SQLException e)
		{
		    System.err.println("Could not close stat connection");
		}
	    }
	}
    }

    public void addImage(ImageData i)
    {
	images.add(i);
    }

    public void loadImages()
    {
	// A new list, so loading a second database replaces the images instead of adding to them.
	images = new ArrayList<ImageData>();
	Statement stat = null;
	ResultSet rs = null;
	try
	{
	    stat = conn.createStatement();
	    rs = stat.executeQuery("select * from images");
	}
	catch (SQLException e)
	{
	    e.printStackTrace();
	}
	// rs is null when the query failed, for example because setup never created the table; images
	// then stays empty.
	if (rs == null)
	{
	    return;
	}
	try
	{
	    while (rs.next())
	    {
		ImageData image = new ImageData(rs.getString("path"),
			rs.getString("tags"), rs.getString("hash"));
		images.add(image);
		System.out.println("Loading image: " + image.getPath());
	    }
	    rs.close();
	    stat.close();
	}
	catch (SQLException e)
	{
	    e.printStackTrace();
	}
    }

    public void loadTags()
    {
	// A new list, as in loadImages, so another database's tags are not kept.
	tags = new ArrayList<String>();
	Statement stat = null;
	ResultSet rs = null;
	try
	{
	    stat = conn.createStatement();
	    rs = stat.executeQuery("select * from tags");
	}
	catch (SQLException e)
	{
	    e.printStackTrace();
	}
	if (rs == null)
	{
	    return;
	}
	try
	{
	    while (rs.next())
	    {
		String tag = rs.getString("tag");
		// addTag drops duplicates, empty strings and "null", and keeps the list sorted.
		addTag(tag);
	    }
	    rs.close();
	    stat.close();
	}
	catch (SQLException e)
	{
	    e.printStackTrace();
	}
    }

    public void saveImages(ArrayList<ImageData> imagesToSave)
    {
	// The progress window is closed at the end even after an SQL error, because the catch is
	// inside the method.
	LoadingFrame frame = new LoadingFrame("Importing to Database");
	frame.setVisible(true);
	try
	{
	    PreparedStatement stat = conn.prepareStatement("insert or replace into images (path, tags, hash) VALUES (?,?,?);");
	    for (int j = 0; j < imagesToSave.size(); j++)
	    {
		ImageData i = imagesToSave.get(j);
		frame.setCurrent(j);
		// String.valueOf turns a null value into "null". A hash that could not be computed is
		// therefore stored as "null", and ImageData.generateHash treats that as missing and
		// computes it again later.
		stat.setString(1, String.valueOf(i.getPath()));
		// Tags are joined with colons, so ["cat", "dog"] is stored as "cat:dog".
		stat.setString(2, i.getTagsForDB());
		stat.setString(3, String.valueOf(i.getHash()));
		stat.executeUpdate();

	    }
	    stat.close();
	}
	catch (SQLException e)
	{
	    e.printStackTrace();
	}
	frame.removeMe();
    }

    public void saveAnImage(ImageData i)
    {
	PreparedStatement stat = null;
	try
	{
	    // Deleting first leaves exactly one row for this path.
	    stat = conn.prepareStatement("delete from images where path=?");
	    stat.setString(1, String.valueOf(i.getPath()));
	    stat.executeUpdate();
	    stat.close();
	    stat = conn.prepareStatement("insert or replace into images (path, tags, hash) VALUES (?,?,?);");
	    stat.setString(1, String.valueOf(i.getPath()));
	    stat.setString(2, i.getTagsForDB());
	    stat.setString(3, String.valueOf(i.getHash()));
	    stat.executeUpdate();
	}
	catch (SQLException e)
	{
	    e.printStackTrace();
	}
	finally
	{
	    if (stat != null)
	    {
		try
		{
		    stat.close();
		}
		catch (SQLException e)
		{
		    System.err.println("Could not close stat connection");
		}
	    }
	}
    }

    public void saveTags()
    {
	PreparedStatement stat = null;
	try
	{
	    // The whole in-memory tag list is written on every call.
	    stat = conn.prepareStatement("insert or replace into tags (tag) VALUES (?);");
	    for (int j = 0; j < tags.size(); j++)
	    {
		String tag = tags.get(j);
		stat.setString(1, String.valueOf(tag));
		stat.executeUpdate();
	    }
	}
	catch (SQLException e)
	{
	    e.printStackTrace();
	}
	finally
	{
	    if (stat != null)
	    {
		try
		{
		    stat.close();
		}
		catch (SQLException e)
		{
		    System.err.println("Could not close stat connection");
		}
	    }
	}
    }

    public void importFiles(File aFile)
    {
	// Anything that is not a readable directory is ignored, so passing a single file imports
	// nothing.
	if (!(aFile.isDirectory() && aFile.canRead()))
	{
	    return;
	}
	File[] listOfFiles = aFile.listFiles();
	for (int i = 0; i < listOfFiles.length; i++)
	{
	    if (listOfFiles[i].isDirectory())
	    {
		// Subfolders are walked depth-first, so a folder's whole tree is scanned.
		importFiles(listOfFiles[i]);
	    }
	    else
	    {
		importFile(listOfFiles[i]);
	    }
	}
    }

    public void readyForImport()
    {
	newFiles = new ArrayList<ImageData>();
    }

    private void importFile(File f)
    {
	if (!f.canRead())
	{
	    return;
	}
	String path = f.toString();
	String ext = null;
	// For "/pics/Cat.JPG" the extension is "jpg". A trailing dot, as in "file.", or no dot at all
	// leaves ext null, and such a file never matches a format.
	int dot = path.lastIndexOf('.');
	if ((dot > 0) && (dot < (path.length() - 1)))
	{
	    ext = path.substring(dot + 1).toLowerCase();
	}

	// Only lowercase reader format names such as "jpg" or "png" can equal the lowercased
	// extension.
	for (String format : ImageIO.getReaderFormatNames())
	{
	    if (format.equals(ext))
	    {
		boolean canAdd = true;
		ImageData d = new ImageData(f);
		// Paths are checked only against images already loaded, not against files collected
		// earlier in this import.
		for (ImageData j : images)
		{
		    if (d.getPath().equals(j.getPath()))
		    {
			canAdd = false;
		    }
		}
		if (canAdd)
		{
		    newFiles.add(d);
		}
	    }
	}
    }

    public ArrayList<ImageData> getNewFiles()
    {
	return newFiles;
    }

    public ArrayList<ImageData> getImages()
    {
	return images;
    }

    public ArrayList<String> getTags()
    {
	return tags;
    }

    public void addTag(String t)
    {
	// For example, addTag("cat") twice adds it once, and addTag(null) or addTag("") adds nothing.
	if (!hasTag(t) && t != null && !t.equals("") && !t.equals("null"))
	{
	    tags.add(t);
	    // Natural String order, so "Zoo" sorts before "apple".
	    Collections.sort(tags);
	}
    }

    public void removeTag(String t)
    {
	// Matches are gathered first so the tags list is not changed while it is being iterated.
	ArrayList<String> toRemove = new ArrayList<String>();
	for (String s : tags)
	{
	    if (s.equals(t))
	    {
		toRemove.add(s);
	    }
	}
	PreparedStatement stat = null;
	try
	{
	    stat = conn.prepareStatement("delete from tags where tag=?");
	}
	catch (SQLException e1)
	{
	    System.err.println("Could not create statement");
	    return;
	}
	for (String d : toRemove)
	{
	    tags.remove(d);
	    try
	    {
		stat.setString(1, d);
		stat.executeUpdate();
	    }
	    catch (SQLException e)
	    {
		System.err.println("Could not remove tag " + d);
	    }
	}
	try
	{
	    stat.close();
	}
	catch (SQLException e)
	{
	    System.err.println("Could not close stat connection");
	}
    }

    public boolean hasTag(String t)
    {
	for (String s : tags)
	{
	    if (s.equals(t))
	    {
		return true;
	    }
	}
	return false;
    }

    public ArrayList<ImageData> getViewImages()
    {
	return this.shuffle ? shuffleFiles : viewFiles;
    }

    public void setShuffle(boolean s)
    {
	shuffle = s;
    }

    public void setViewImages(ArrayList<ImageData> t)
    {
	viewFiles = t;
	// The clone is shallow: the same ImageData objects are shuffled into a separate list, while
	// viewFiles is the caller's own list.
	shuffleFiles = (ArrayList<ImageData>) viewFiles.clone();
	Collections.shuffle(shuffleFiles);
    }

    /**
     * Keeps images that carry every tag in u; an empty u keeps all of them. getWithOneTag with an
     * empty u keeps none, and getAllWithNoTags keeps all.
     */
    public ArrayList<ImageData> getAllWithTags(ArrayList<String> u,
	    ArrayList<ImageData> toSort)
    {
	ArrayList<ImageData> ret = new ArrayList<ImageData>();
	for (ImageData i : toSort)
	{
	    if (i.hasTags(u))
	    {
		ret.add(i);
	    }

	}
	return ret;
    }

    public ArrayList<ImageData> getWithOneTag(ArrayList<String> u,
	    ArrayList<ImageData> toSort)
    {
	ArrayList<ImageData> ret = new ArrayList<ImageData>();
	for (ImageData i : toSort)
	{
	    if (i.hasOneTag(u))
	    {
		ret.add(i);
	    }

	}
	return ret;
    }

    public ArrayList<ImageData> getAllWithNoTags(ArrayList<String> u,
	    ArrayList<ImageData> toSort)
    {
	ArrayList<ImageData> ret = new ArrayList<ImageData>();
	for (ImageData i : toSort)
	{
	    if (i.hasNoTags(u))
	    {
		ret.add(i);
	    }

	}
	return ret;
    }

    public ArrayList<ImageData> getUntagged()
    {
	ArrayList<ImageData> ret = new ArrayList<ImageData>();
	for (ImageData i : images)
	{
	    if (i.getTags().size() < 1)
	    {
		ret.add(i);
	    }
	}
	return ret;
    }

    public void removeImage(ImageData i)
    {

	// Compared by reference, so a different object with the same path does not count as loaded;
	// the row and the file are still deleted.
	boolean exists = false;

	for (ImageData k : images)
	{
	    if (k == i)
	    {
		exists = true;
	    }
	}

	File file = new File(i.getPath());

	PreparedStatement stat = null;
	try
	{
	    stat = conn.prepareStatement("delete from images where path=?");
	    stat.setString(1, i.getPath());
	    stat.executeUpdate();
	}
	catch (SQLException e)
	{
	    System.err.println("Could not remove from database");
	}
	finally
	{
	    if (stat != null)
	    {
		try
		{
		    stat.close();
		}
		catch (SQLException e)
		{
		    System.err.println("Could not close stat connection");
		}
	    }
	}
	if (file.exists())
	{
	    if (file.canWrite())
	    {
		// This deletes the image file itself, not only its database entry.
		file.delete();
	    }
	    else
	    {
		System.err.println("Could not remove physical file");
	    }
	}
	try
	{
	    if (exists)
	    {
		images.remove(i);
	    }
	    else
	    {
		System.err.println("Could not remove from memory, not loaded");
	    }
	}
	catch (ArrayIndexOutOfBoundsException e)
	{
	    System.err.println("Could not remove from array");
	}
    }

    public ArrayList<ImageData> findDuds()
    {
	ArrayList<ImageData> toRemove = new ArrayList<ImageData>();
	for (ImageData i : images)
	{
	    File file = new File(i.getPath());
	    if (!file.exists())
	    {
		toRemove.add(i);
	    }
	}
	return toRemove;
    }

    public void removeDuds()
    {
	// Gathered first because removeImage changes images, and removing while iterating that list
	// would throw.
	ArrayList<ImageData> toRemove = findDuds();
	for (ImageData i : toRemove)
	{
	    removeImage(i);
	}
    }

    public void generateHashes(LoadingFrame frame)
    {
	for (int i = 0; i < images.size(); i++)
	{
	    // true only when a missing hash was computed now; only those images are written back.
	    boolean changed = images.get(i).generateHash();
	    if (changed)
	    {
		saveAnImage(images.get(i));
	    }
	    frame.setCurrent(i);
	}
	frame.removeMe();
    }

    /**
     * Compares every pair of images, so the cost grows with the square of the count. Each pass
     * queues at most one image per hash. With three copies A, B and C, the first match queues one
     * of them and later matches on that hash are skipped, so one copy goes per pass; callers
     * number repeated passes with pass.
     */
    public void removeDupes(LoadingFrame frame, int pass)
    {
	ArrayList<ImageData> toRemove = new ArrayList<ImageData>();
	frame.setTitle("Detecting Duplicates - Pass " + pass);
	frame.setMax(images.size());
	for (int h = 0; h < images.size(); h++)
	{
	    ImageData d = images.get(h);
	    for (ImageData i : images)
	    {
		// Skips the image itself and entries that share its path, since deleting one of those
		// would delete the shared file.
		if (i != d && !i.getPath().equals(d.getPath()))
		{
		    // getHash computes a missing hash here by reading the file, so this loop can do disk
		    // reads.
		    if (i.getHash() != null && d.getHash() != null)
		    {

			if (i.getHash().equals(d.getHash()))
			{

			    boolean canRemove = true;
			    for (ImageData other : toRemove)
			    {
				if (other.getHash().equals(i.getHash()))
				{
				    canRemove = false;
				}
			    }
			    if (canRemove)
			    {
				// keep whichever copy has more tags
				if (d.getTags().size() > i.getTags().size())
				{
				    // On equal tag counts the outer image d is the one removed.
				    toRemove.add(i);
				}
				else
				{
				    toRemove.add(d);
				}
			    }
			}
		    }
		    else
		    {
			System.err.println("Could not calculate a hash");
		    }
		}
	    }
	    frame.setCurrent(h);
	}

	frame.setTitle("Removing Duplicates - Pass " + pass);
	frame.setMax(toRemove.size());
	for (int p = 0; p < toRemove.size(); p++)
	{
	    frame.setCurrent(p);
	    // removeImage also deletes the duplicate's file from disk.
	    removeImage(toRemove.get(p));
	}
    }
}
