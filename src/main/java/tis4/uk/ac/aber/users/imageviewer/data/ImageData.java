package tis4.uk.ac.aber.users.imageviewer.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * Stores all the data about an image
 */
public class ImageData
{
    String path;
    String hash = null;
    ArrayList<String> tags = new ArrayList<String>();

    /**
     * 
     * @param path
     *            the path to the image
     * @param tags
     *            the string of tags to parse into the object
     * @param hash
     *            the hash to give the image (imagedata can generate it's own
     *            hashes to use if none is provided)
     */
    public ImageData(String path, String tags, String hash)
    {
	this.path = path;
	this.tags = parseTagString(tags);
	this.hash = hash;
    }

    /**
     * Create image data without a hash
     * 
     * @param path
     *            the path to the image
     * @param tags
     *            the string of tags to parse into the object
     */
    public ImageData(String path, String tags)
    {
	this.path = path;
	this.tags = parseTagString(tags);
    }

    /**
     * Create image data without a hash
     * 
     * @param file
     */
    public ImageData(File file)
    {
	// Tags start empty and hash stays null until getHash or generateHash computes it.
	this.path = file.toString();
    }

    /**
     * Parse a string into a list of individual tags (delimited by colons)
     * 
     * @param tag
     *            the string to parse
     * @return the array list of individual tags
     */
    public ArrayList<String> parseTagString(String tag)
    {
	ArrayList<String> returnVal = new ArrayList<String>();

	String[] tagArray = { " " };
	// tag must not be null.
	if (tag.contains(":"))
	{
	    // split the string into separate tags if it contains on or
	    // more
	    // colons
	    tagArray = tag.split(":");
	    for (int i = 0; i < tagArray.length; i++)
	    {
		// add each tag in the string into the Array list
		returnVal.add(tagArray[i]);
	    }
	    return returnVal;

	}
	else if (!tag.trim().equals(""))
	{
	    returnVal.add(tag.trim());
	}
	return returnVal;
    }

    /**
     * set the path of the image
     * 
     * @param p
     *            the new path to set
     */
    public void setPath(String p)
    {
	this.path = p;
    }

    /**
     * check if all of the tags in the array are set
     * 
     * @param t
     *            the array of tags to check
     * @return if they exist or not
     */
    public boolean hasTags(ArrayList<String> t)
    {
	// An empty list of tags to check returns true.
	boolean returnVal = true;
	// loop through every string in the array
	for (String tagToFind : t)
	{
	    boolean has = false;
	    // check to see if that tag exists
	    for (String existing : this.tags)
	    {
		if (tagToFind.equals(existing))
		{
		    has = true;
		}
	    }
	    // if that tag did not exist then return false
	    if (!has)
	    {
		returnVal = false;
	    }
	}
	return returnVal;
    }

    /**
     * check to see if the image data has at least one of the tags in the array
     * 
     * @param t
     *            the array to check
     * @return if it has them or not
     */
    public boolean hasOneTag(ArrayList<String> t)
    {
	// loop through every string in the array
	for (String tagToFind : t)
	{
	    // check to see if that tag exists
	    for (String existing : this.tags)
	    {
		if (tagToFind.equals(existing))
		{
		    // if that existed then return true
		    return true;
		}
	    }
	}
	return false;
    }

    /**
     * check if the image data has none of the tags in the list. (true if it
     * does not have any of them)
     * 
     * @param t
     *            the array to check
     * @return true or false
     */
    public boolean hasNoTags(ArrayList<String> t)
    {
	// loop through every string in the array
	for (String tagToFind : t)
	{
	    // check to see if that tag exists
	    for (String existing : this.tags)
	    {
		if (tagToFind.equals(existing))
		{
		    // if that existed then return false
		    return false;
		}
	    }
	}
	return true;
    }

    /**
     * returns the current path
     * 
     * @return the current path
     */
    public String getPath()
    {
	return path;
    }

    /**
     * convert tag array to a colon delimited string for storing in the
     * database
     * 
     * @return the converted tags into a string
     */
    public String getTagsForDB()
    {
	// Inverse of parseTagString, e.g. ["a", "b"] gives "a:b" and an empty list gives "". A tag
	// holding a colon splits into two on reload.
	String returnString = "";
	// loop through the array list of tags
	for (int i = 0; i < tags.size(); i++)
	{
	    String addon = "";
	    // check if it needs a colon adding on or not
	    if ((i + 1) < tags.size())
	    {
		addon = ":";
	    }
	    // add the next tag onto the string
	    returnString += tags.get(i) + addon;
	}
	return returnString;
    }

    /**
     * get the array list of tags
     * 
     * @return the array list of tags
     */
    public ArrayList<String> getTags()
    {
	// Returns the live list, so changes made by callers alter this image's tags.
	return tags;
    }

    /**
     * set the array list of tags
     * 
     * @param t
     *            the tags to set
     */
    public void setTags(ArrayList<String> t)
    {
	tags = t;
    }

    /**
     * generate the checksum of the file
     * 
     * @param filename
     *            the file to create the checksum of
     * @return the byte array of the checksum
     * @throws IOException
     *             if the file cannot be read
     */
    public byte[] createChecksum(String filename) throws IOException
    {
	// Reads in 1024-byte chunks. Returns null only when MD5 is unavailable.
	InputStream fis = new FileInputStream(filename);

	byte[] buffer = new byte[1024];
	MessageDigest complete;
	try
	{
	    complete = MessageDigest.getInstance("MD5");
	}
	catch (NoSuchAlgorithmException e)
	{
	    System.err.println("Could not has file");
	    return null;
	}
	int numRead;
	do
	{
	    numRead = fis.read(buffer);
	    // read can return 0 without reaching the end; only -1 ends the loop.
	    if (numRead > 0)
	    {
		complete.update(buffer, 0, numRead);
	    }
	}
	while (numRead != -1);

	fis.close();
	return complete.digest();
    }

    /**
     * get the parsed hash for the image
     * 
     * @return the string hash
     * @throws IOException
     *             if the checksum could not be created
     */
    public String getMD5Checksum() throws IOException
    {
	byte[] digest = createChecksum(this.path);
	if (digest == null)
	{
	    throw new IOException();
	}
	String result = "";

	for (int i = 0; i < digest.length; i++)
	{
	    // Adding 0x100 forces three hex digits, and dropping the first keeps the leading zero,
	    // e.g. byte 0x0A gives 266, then "10a", then "0a". Sixteen bytes give 32 characters.
	    result += Integer.toString((digest[i] & 0xff) + 0x100, 16)
		    .substring(1);
	}
	return result;
    }

    /**
     * check to see if the image already has a hash (compared to having to
     * generate one) and then set it if it doesn't
     * 
     * @return if it generated a hash
     */
    public boolean generateHash()
    {
	// check to see if the hash is missing
	if (this.hash == null || this.hash.equals("") || this.hash.equals("null"))
	{
	    //if so then generate it
	    try
	    {
		this.hash = getMD5Checksum();
		return true;
	    }
	    catch (IOException e)
	    {
		// On failure the old value is kept and false is returned.
		System.err.println("Could not generate hash");
	    }
	}
	return false;
    }

    /**
     * The get method to get the hash to set and safely generate if it doesn't
     * exist
     * 
     * @return the hash
     */
    public String getHash()
    {
	// May read the whole file; still returns the missing value if the file cannot be hashed.
	if (this.hash == null || this.hash.equals("")
		|| this.hash.equals("null"))
	{
	    this.generateHash();
	}
	return this.hash;
    }

}
