/*
 * Handles the main window's menu and button commands and its key presses, mostly by calling into
 * the main window and the database or by starting background jobs on new threads. The slide field
 * holds the running slideshow. It is set here and also stopped and cleared by the image panel's
 * stopSlides, so each path that starts a slideshow checks for or stops the old one first. File
 * choosers pick folders for import, export and search, and data files for opening and Save As.
 */
package tis4.uk.ac.aber.users.imageviewer.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import tis4.uk.ac.aber.users.imageviewer.data.Database;
import tis4.uk.ac.aber.users.imageviewer.data.threads.DudRemover;
import tis4.uk.ac.aber.users.imageviewer.data.threads.DupeRemover;
import tis4.uk.ac.aber.users.imageviewer.data.threads.Exporter;
import tis4.uk.ac.aber.users.imageviewer.data.threads.FindMissing;
import tis4.uk.ac.aber.users.imageviewer.data.threads.Importer;
import tis4.uk.ac.aber.users.imageviewer.data.threads.Slideshow;

public class Listener implements ActionListener, KeyListener {
    private Database data;
    private MainFrame mF;
    /**
     * Package-visible so the image panel can stop and clear it; null means no slideshow is
     * running.
     */
    Slideshow slide = null;
    
    public Listener(Database d, MainFrame m){
        data = d;
        mF = m;
    }

    @Override
    public void keyTyped(KeyEvent e) {}

    @Override
    public void keyPressed(KeyEvent e) {
        int key = e.getKeyCode();
        
        // Enter in the tag field adds the tag; Enter has no case in the switch below.
        if (e.getSource() == mF.addTagField && key == KeyEvent.VK_ENTER){
            mF.addTag();
        }
        
        switch (key) {
            case KeyEvent.VK_LEFT:
                mF.previous();
                break;
            case KeyEvent.VK_RIGHT:
                mF.next();
                break;
            case KeyEvent.VK_DELETE:
                mF.deleteImage();
                break;
            // F11 here only enters full screen; leaving it goes through Escape here or through the
            // full-screen window's own keys.
            case KeyEvent.VK_F11:
                mF.imagePanel.setFullscreen(true);
                break;
            case KeyEvent.VK_ESCAPE:
                mF.imagePanel.setFullscreen(false);
                mF.imagePanel.stopSlides();
                break;
            case KeyEvent.VK_F5:
                // A running slideshow is stopped first, so only one advances. Full screen is
                // entered before the slideshow thread starts.
                mF.imagePanel.stopSlides();
                slide = new Slideshow(mF);
                Thread t = new Thread(slide);
                mF.imagePanel.setFullscreen(true);
                t.start();
            default:
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {}

    @Override
    public void actionPerformed(ActionEvent e) {
        // Commands are matched by their exact action command text, except the slideshow toggle,
        // which is matched by its source component.
        String aC = e.getActionCommand();
        
        if (aC.equals("Previous")) {
            mF.previous();
        }else if(aC.equals("Next")){
            mF.next();
        }else if(aC.equals("Tags")){
            EditTags t = new EditTags(data,mF);
            t.setVisible(true);
        }else if(aC.equals("Add Tag")){
           mF.addTag();
        }else if(aC.equals("Import Folder")){
            // Returns without showing a dialog while data.getDatabase() returns null.
            if (data.getDatabase() == null) return;
            JFileChooser dc = new JFileChooser();
            dc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            int returnVal = dc.showOpenDialog(mF);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File file = dc.getSelectedFile();
                // This frame is passed to the importer, which retitles it at each stage and
                // removes it at the end.
                LoadingFrame f = new LoadingFrame("Importing Images");
                Importer importer = new Importer(f,data,mF,file);
                Thread t = new Thread(importer);
                t.start();
             }
        }else if (aC.equals("All")){
            // All and Untagged set which images are viewed, then reload the main window to show
            // them.
            data.setViewImages(data.getImages());
            mF.reload();
        }else if (aC.equals("Select Tags")){
            SearchTags search = new SearchTags(mF,data);
            search.setVisible(true);
        }else if (aC.equals("Select DB")){
            JFileChooser fc = new JFileChooser();
            FileNameExtensionFilter ft = new FileNameExtensionFilter("Chocolate Koala (.ckd)","ckd");
            fc.setAcceptAllFileFilterUsed(false);
            fc.addChoosableFileFilter(ft);
            int returnV = fc.showOpenDialog(mF);
            if(returnV == JFileChooser.APPROVE_OPTION){
                File file = fc.getSelectedFile();
                mF.openDatabase(file);
            }
        }else if(aC.equals("Untagged")){
            data.setViewImages(data.getUntagged());
            mF.reload();
        }else if (aC.equals("Shuffle")){
            // The shuffle setting follows the toggle button's state at the moment of the click.
            data.setShuffle(mF.shuffleButton.isSelected());
            mF.reload();
        }else if (e.getSource() == mF.slideshowButton){
            // The toggle button's own slideshow, in the window; the menu item's is further down.
            // Starts a slideshow only when none is running and the button is on. It stops and
            // clears the slideshow once the button is off.
            if(slide == null && mF.slideshowButton.isSelected()){
                slide = new Slideshow(mF);
                Thread t = new Thread(slide);
                t.start();
            } 
            if(slide != null && !mF.slideshowButton.isSelected()){
                slide.stop();
                slide = null;
            }
        } else if (aC.equals("Remove Duds")){
        	// Dud removal gets its frame here, shown on top before the thread starts, while dupe
        	// removal builds its own frames.
        	LoadingFrame f = new LoadingFrame("Removing dud images");
	        f.setVisible(true);
	        f.setAlwaysOnTop(true);
	        DudRemover d = new DudRemover(f,data,mF);
	        Thread t = new Thread(d);
	        t.start();
        } else if (aC.equals("Remove Dupes")){
            DupeRemover d = new DupeRemover(data,mF);
            Thread t = new Thread(d);
            t.start();
        } else if (aC.equals("Delete")){
            mF.deleteImage();
        } else if (aC.equals("Export Selected")){
            JFileChooser fc = new JFileChooser();
            fc.setDialogTitle("Choose folder to extract to");
            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            int returnV = fc.showSaveDialog(mF);
            if(returnV==JFileChooser.APPROVE_OPTION){
                File file = fc.getSelectedFile();
                // The export progress frame is sized to the number of viewed images.
                LoadingFrame f = new LoadingFrame("Exporting Images",data.getViewImages().size());
                f.setVisible(true);
                f.setAlwaysOnTop(true);
            	Exporter exporter = new Exporter(f,data,file);
                Thread t = new Thread(exporter);
                t.start();
            }
        } else if (aC.equals("Goto")){
            boolean loop=false;
            do { 
                try {
                    String s = (String) JOptionPane.showInputDialog(mF, "Enter image number to goto", "Goto", JOptionPane.QUESTION_MESSAGE, null, null, null);
                    if (s==null || s.length() <1) return;
                    int a = Integer.parseInt(s);
                    // Accepts numbers up to the viewed count, entered 1-based and stored 0-based:
                    // with 10 images, 10 goes to index 9, 11 asks again, and 0 or a negative
                    // number goes to index 0. Cancel or an empty entry ends without a change.
                    if (a < data.getViewImages().size() +1) {
                        mF.imageIndex = a-1;
                        if (mF.imageIndex <0) mF.imageIndex = 0;
                        mF.reload();
                        loop=false;
                    }else{ loop=true;}
                }catch (NumberFormatException e1){
                    // Input that is not a whole number also asks again.
                    loop = true;
                }
            }while(loop);
        } else if (aC.equals("Find Missing")){
            Object[] possibilities = {"name", "hash"};
            // The chooser offers name and hash, which FindMissing compares exactly; null means the
            // dialog was cancelled.
            String s = (String)JOptionPane.showInputDialog(mF,"Find by...","Find Missing",JOptionPane.PLAIN_MESSAGE,null, possibilities,"name");
            if (s != null && s.length() > 0) {
                JFileChooser dc = new JFileChooser();
                dc.setDialogTitle("Choose folder to look in");
                dc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                int returnVal = dc.showOpenDialog(mF);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File file = dc.getSelectedFile();
                    FindMissing m = new FindMissing(data,mF,s,file);
                    Thread t = new Thread(m);
                    t.start();
                }
                
            }
        }else if (aC.equals("Save As")){
            JFileChooser fc = new JFileChooser();
            FileNameExtensionFilter ft = new FileNameExtensionFilter("Chocolate Koala (.ckd)","ckd");
            fc.setAcceptAllFileFilterUsed(false);
            fc.addChoosableFileFilter(ft);
            int returnV = fc.showSaveDialog(mF);
            if(returnV == JFileChooser.APPROVE_OPTION){
                // Disconnects, copies the current data file to the chosen path, then opens the
                // copy and restores the image position. If the copy fails, the current file is
                // connected again.
                data.disconnect();
                File dataFile= data.getDataFile();
                File file = fc.getSelectedFile();
                // The index is saved before the copy is opened so it can be put back afterwards.
                int index = mF.imageIndex;
                try{
                	mF.openDatabase(copyFile(dataFile,file));
                    mF.imageIndex = index;
                    mF.reload();
                } catch(IOException e1){ System.out.println("Could not save"); data.connect();}
            }
        } else if(aC.equals("Fullscreen")) mF.imagePanel.setFullscreen(true);
		else if (aC.equals("Slideshow")){
		    // Same as F5: the running slideshow is stopped, full screen is entered, then a new
		    // slideshow thread starts.
		    mF.imagePanel.stopSlides();
		    slide = new Slideshow(mF);
            Thread t = new Thread(slide);
            mF.imagePanel.setFullscreen(true);
            t.start();
		} else if(aC.equals("Set Slide Time")){
            // Asks again until the input parses as a number; cancel or an empty entry returns
            // without a change.
            double a=3.5;
            boolean loop = false;
            do{
                String s = (String) JOptionPane.showInputDialog(mF, "Enter time in seconds between slides", "Slide Time", JOptionPane.QUESTION_MESSAGE, null, null, null);
                if (s==null || s.length() < 1) return;
                try{
                a = Double.parseDouble(s);
                loop=false;
                }catch (NumberFormatException e1){loop=true;}
            }while(loop);
            // Intervals below two seconds are raised to two: 1.5 becomes 2, while 4 stays 4.
            if (a<2) a=2;
            mF.setSlideshowTime(a);
        }
    }
    
    /**
     * Copies the source file's bytes to the destination through file channels after making the
     * name end in .ckd, and returns the file actually written. Both channels are closed in the
     * finally block, even when the transfer throws.
     */
    @SuppressWarnings("resource")
    private File copyFile(File sourceFile,File destFile) throws IOException {
    	    String fileName =destFile.toString(); 
    	    // The extension is the text after the last dot, or the whole path when there is none:
    	    // backup becomes backup.ckd, a.ckd is kept, and a.CKD becomes a.CKD.ckd because the
    	    // check is case-sensitive.
    	    int mid= fileName.lastIndexOf("."); 
    	    String ext = fileName.substring(mid+1,fileName.length());
    	    if (!ext.equals("ckd")){
    	    	fileName+=".ckd";
    	    	destFile = new File(fileName);
    	    }
    	    // The output stream below truncates an existing file, so its old contents are
    	    // replaced.
    	    if(!destFile.exists()){
    	        destFile.createNewFile();
    	    }

    	    FileChannel source = null;
    	    FileChannel destination = null;

    	    try {
    	        source = new FileInputStream(sourceFile).getChannel();
    	        destination = new FileOutputStream(destFile).getChannel();
    	        // The transfer starts at position 0 of the destination and asks for source.size()
    	        // bytes.
    	        destination.transferFrom(source, 0, source.size());
    	    }
    	    finally {
    	        if(source != null) {
    	            source.close();
    	        }
    	        if(destination != null) {
    	            destination.close();
    	        }
    	    }
    	    return destFile;
    	}
}
