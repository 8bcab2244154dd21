/*
 * Background job that relinks images the database reports as duds by searching a chosen folder
 * tree. run first collects every file under the folder, then matches each missing image to a
 * scanned file, either by file name or by hash once the scanned files have been hashed. A matched
 * image takes the scanned path and is removed, re-added and saved. Any other method string only
 * scans. The main window is reloaded at the end in every case.
 */
package tis4.uk.ac.aber.users.imageviewer.data.threads;

import java.io.File;
import java.util.ArrayList;

import tis4.uk.ac.aber.users.imageviewer.data.Database;
import tis4.uk.ac.aber.users.imageviewer.data.ImageData;
import tis4.uk.ac.aber.users.imageviewer.gui.LoadingFrame;
import tis4.uk.ac.aber.users.imageviewer.gui.MainFrame;

public class FindMissing implements Runnable {
    private Database data;
    private String method;
    private File folder;
    private ArrayList<ImageData> scannedIn;
    private ArrayList<ImageData> missing;
    private MainFrame mF;
    
    public FindMissing(Database d, MainFrame mF, String method, File folder){
        data = d;
        this.method = method;
        this.folder = folder;
        // The list of missing images is taken when the job is built, not when it runs.
        this.missing = data.findDuds();
        this.scannedIn = new ArrayList<ImageData>();
        this.mF = mF;
    }
    
    @Override
    public void run() {
        LoadingFrame scanning = new LoadingFrame("Scanning...");
        scanning.setVisible(true);
        scanning.setAlwaysOnTop(true);
        scanDirectory(folder);
        scanning.removeMe();
        
        if ("name".equals(method)){
        	LoadingFrame f = new LoadingFrame("Comparing missing and scanned...",missing.size());
        	f.setAlwaysOnTop(true);
        	f.setVisible(true);
            for (int p=0;p<missing.size();p++){
                f.setCurrent(p);
                ImageData m = missing.get(p);
                File fm = new File(m.getPath());
                boolean found = false;
                for(ImageData s : scannedIn){
                    File fs = new File(s.getPath());
                    // The first scanned file with exactly the same name wins, and found blocks
                    // later ones; for example, a missing /old/cat.jpg takes the path of a scanned
                    // /new/sub/cat.jpg.
                    if (fs.getName().equals(fm.getName()) && !found){
                        // The image is removed while it still holds its old path, then re-added
                        // and saved with the new one.
                        data.removeImage(m);
                        m.setPath(s.getPath());
                        data.addImage(m);
                        data.saveAnImage(m);
                        found = true;
                    }
                }
            }
            f.removeMe();
        }else if ("hash".equals(method)){
        	generateHashes();
        	LoadingFrame f = new LoadingFrame("Comparing missing and scanned...",missing.size());
        	f.setAlwaysOnTop(true);
        	f.setVisible(true);
        	for (int p=0;p<missing.size();p++){
                ImageData m = missing.get(p);
                f.setCurrent(p);
                boolean found = false;
                for(ImageData s : scannedIn){
                    // Only scanned files are hashed here. The missing image is compared using the
                    // hash it already holds. A scanned file that could not be read has no hash.
                    if (!found && s.getHash() != null && s.getHash().equals(m.getHash())){
                    	found = true;
                    	data.removeImage(m);
                    	m.setPath(s.getPath());
                    	data.addImage(m);
                        data.saveAnImage(m);
                    }
                }
            }
        	f.removeMe();
        }
        
        mF.reload();
    }
    
    /**
     * Recurses depth first into subfolders. A plain file passed in directly is not scanned, nor a
     * folder that cannot be listed.
     */
    private void scanDirectory(File aFile) {
		if (aFile.isDirectory()) {
			File[] listOfFiles = aFile.listFiles();
			for (int i=0;listOfFiles != null && i< listOfFiles.length; i++){
			    if(listOfFiles[i].isDirectory()){scanDirectory(listOfFiles[i]);}
			    else{scanFile(listOfFiles[i]);}
			}
		}
	}
    
    private void scanFile(File fi){
        // Every plain file is taken in as a new ImageData, whatever its type.
        scannedIn.add(new ImageData(fi));
    }
    
    /**
     * Hashes all scanned files in order and updates a progress frame for each one; this runs
     * before the hash comparison in run.
     */
    private void generateHashes(){
    	LoadingFrame f = new LoadingFrame("Generating Hashes (External)",scannedIn.size());
        f.setVisible(true);
        f.setAlwaysOnTop(true);
    	for (int i=0;i<scannedIn.size();i++){
            f.setCurrent(i);
            scannedIn.get(i).generateHash();
        }
    	f.removeMe();
    }
}
