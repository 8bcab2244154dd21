package tis4.uk.ac.aber.users.imageviewer.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import tis4.uk.ac.aber.users.imageviewer.data.Database;
import tis4.uk.ac.aber.users.imageviewer.data.ImageData;

/**
 * Main window. imageIndex points into data.getViewImages(), and next, previous and deleteImage
 * keep it in range by wrapping. One Listener handles all menu, button and key events.
 */
public class MainFrame extends JFrame {
	private static final long serialVersionUID = 1119392835279646057L;
	private Database data;
	
	private final String progName = "ChocolateKoala";
	
	int imageIndex = 0;
	
	ImagePanel imagePanel;
	
	private JPanel mainPanel;
	
	private double slideshowTime = 3.5;
	
	private JList<String> list;
	
	JTextField addTagField;
	
	private ArrayList<JCheckBox> boxes;
	
	JToggleButton shuffleButton;
	
	JToggleButton slideshowButton;
	
	Listener listener;
	
	/**
	 * Index of the image after the current one, wrapping to 0 after the last. reload passes that
	 * image to imagePanel.setNext.
	 */
	private int nextImageIndex;
	
	public MainFrame(Database database){
		this.data = database;
		 mainPanel = new JPanel();
		 mainPanel.setLayout(new GridBagLayout());
		 imagePanel = new ImagePanel(this);
		 
		 listener = new Listener(data, this);
		 
		 // The frame must be focusable to get key events. The buttons, list and text field get the
		 // same listener so keys still work when one of them has focus.
		 this.addKeyListener(listener);
		 this.setFocusable(true);

		//Set the default size of the window.
		this.setSize(new Dimension(800, 600));
		//Add the mainPanel to the centre of the frame.
		this.add(mainPanel, BorderLayout.CENTER);
		//Set the name of the frame.
		this.setTitle(progName);
		//Tell the frame that it should not exit when the close button is pressed.
		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		//Make the frame aware of what to do when the close button is pressed.
		this.addWindowListener(new WindowAdapter() {
            // Because the close operation is DO_NOTHING_ON_CLOSE, this handler is the only way the
            // close button does anything. It routes through exit so the database is disconnected
            // first.
            public void windowClosing(WindowEvent evt) {
            	exit();
            }
        });
		
		// Failure is only logged and the default look and feel stays.
		try {
			//Set the look and theme to that of the system OS. 
		    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (ClassNotFoundException ex) {
			//If we couldnt get the system look and feel. Lets print this so we know what was wrong.
		    System.out.println("Could not set to system theme");
		} catch (InstantiationException ex) {
			//If we couldnt get the system look and feel. Lets print this so we know what was wrong.
			System.out.println("Could not set to system theme");
		} catch (IllegalAccessException ex) {
			//If we couldnt get the system look and feel. Lets print this so we know what was wrong.
			System.out.println("Could not set to system theme");
		} catch (UnsupportedLookAndFeelException ex) {
			//If we couldnt get the system look and feel. Lets print this so we know what was wrong.
			System.out.println("Could not set to system theme");
		}
		
		
		// getResource returns null when icon.jpg is absent, and ImageIO.read then throws
		// IllegalArgumentException. That is why it is caught alongside IOException.
		try {
			//Try to set the icon
			this.setIconImage(ImageIO.read(getClass().getClassLoader().getResource("icon.jpg")));
		} catch (IOException e) {
			//If that fails, print it so we know whats wrong.
			System.err.println("Could not set icon");
		} catch(IllegalArgumentException e) {
			//If that fails, print it so we know whats wrong.
			System.err.println("Could not set icon");
		}
		
		//Create menubar
		JMenuBar menuBar = new JMenuBar();
		//Add menubar to frame
		this.add(menuBar, BorderLayout.NORTH);
		//Add section headers to menu bar
		JMenu file = new JMenu("File");
		JMenu edit = new JMenu("Edit");
		JMenu view = new JMenu("View");
		JMenu tools = new JMenu("Tools");
		//Add section headers to the menu bar.
		menuBar.add(file);
		menuBar.add(edit);
		menuBar.add(tools);
		menuBar.add(view);
		
		//Create the file menu items.
		JMenuItem importFolder = new JMenuItem("Import Folder");
		JMenuItem openDB = new JMenuItem("Select DB");
		JMenuItem exportSelected = new JMenuItem("Export Selected");
		JMenuItem saveAs = new JMenuItem("Save As");
		//Add all these items to the file menu.
		file.add(openDB);
		file.add(saveAs);
		file.add(importFolder);
		file.add(exportSelected);
		
		//Add the action listener and key binding for the import folder feature.
		importFolder.addActionListener(listener);
		// Every item shares one listener. A JMenuItem's action command defaults to its label, so
		// renaming an item changes the command the listener receives.
		importFolder.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, ActionEvent.CTRL_MASK));
		
		//Add the action listener and key binding for the save as feature.
		saveAs.addActionListener(listener);
		saveAs.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
		//Add the action listener and key binding for the open database feature.
		openDB.addActionListener(listener);
		openDB.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));
		
		//Add the action listener and key binding for the export selected feature.
		exportSelected.addActionListener(listener);
		exportSelected.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, ActionEvent.CTRL_MASK));
		
		//Create edit menu items and add them to the edit menu item.
		JMenuItem tags = new JMenuItem("Tags");
		JMenuItem delImage = new JMenuItem("Delete");
		
		//Hook up key binding and action listener for tags feature.
		tags.addActionListener(listener);
		tags.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.CTRL_MASK));
		//Hook up action listener for delete image feature.
		delImage.addActionListener(listener);
		
		//Add items to edit section
		edit.add(tags);
		edit.add(delImage);
		
		
		//Create the view menu items.
		JMenuItem viewAll = new JMenuItem("All");
		JMenuItem searchTag = new JMenuItem("Select Tags");
		JMenuItem goTo = new JMenuItem("Goto");
		JMenuItem viewUntagged = new JMenuItem("Untagged");
		JMenuItem fullScreen = new JMenuItem("Fullscreen");
		JMenuItem slideShow = new JMenuItem("Slideshow");
		//Add items to view menu
		view.add(viewAll);
		viewAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.ALT_MASK));
		view.add(viewUntagged);
		viewUntagged.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, ActionEvent.ALT_MASK));
		view.add(searchTag);
		searchTag.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, ActionEvent.CTRL_MASK));
		view.add(goTo);
		goTo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, ActionEvent.ALT_MASK));
		view.add(fullScreen);
		view.add(slideShow);
		//Assign action listeners for view functions.
		fullScreen.addActionListener(listener);
		viewAll.addActionListener(listener);
		searchTag.addActionListener(listener);
		viewUntagged.addActionListener(listener);
		goTo.addActionListener(listener);
		slideShow.addActionListener(listener);
		
		
		//Create tools menu items and add them to the tools menu item.
		JMenuItem removeDud = new JMenuItem("Remove Duds");
		JMenuItem removeDupes = new JMenuItem("Remove Dupes");
		JMenuItem findMissing = new JMenuItem("Find Missing");
		JMenuItem sTime = new JMenuItem("Set Slide Time");
		//Add the tools to the tools menu.
		tools.add(removeDud);
		tools.add(removeDupes);
		tools.add(findMissing);
		tools.add(sTime);
		//Set action listeners for the tools.
		removeDud.addActionListener(listener);
		removeDupes.addActionListener(listener);
		findMissing.addActionListener(listener);
		sTime.addActionListener(listener);
		

		
		//Create buttons.
		JButton previousButton = new JButton("Previous");
		JButton nextButton = new JButton("Next");
		JButton editTags = new JButton("Tags");
		//Set action listeners, and keylisteners for the buttons.
		editTags.addActionListener(listener);
		editTags.addKeyListener(listener);
		previousButton.addActionListener(listener);
		previousButton.addKeyListener(listener);
		nextButton.addActionListener(listener);
		nextButton.addKeyListener(listener);
		shuffleButton = new JToggleButton("Shuffle");
		shuffleButton.addActionListener(listener);
		shuffleButton.addKeyListener(listener);
		//Set layout constraints.
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(2, 2, 2, 2);
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weighty = 1;
		constraints.weightx = 0;

		//Create tag JList and add it to a scroller.
		list = new JList<String>();
		JScrollPane pane = new JScrollPane(list);
		list.addKeyListener(listener);
		//Add the tag scroller.
		mainPanel.add(pane, constraints);
		
		//Set the list items to all of the tags from the database.
		updateTagList();
		
		//Add the input box for entering a new tag to the application.
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridy = 1;
		constraints.weighty = 0;
		addTagField = new JTextField(14);
		addTagField.addKeyListener(listener);
		mainPanel.add(addTagField, constraints);
		//Add the button for adding a new tag to the application.
		JButton addTag = new JButton("Add Tag");
		addTag.addKeyListener(listener);
		addTag.addActionListener(listener);
		//Set the new tag button to below the tag list.
		constraints.gridy = 2;
		//Add the addTag button to the panel.
		mainPanel.add(addTag, constraints);

		

		
		// The image panel spans columns 1 to 4 and rows 0 to 1, so it sits above the four buttons
		// placed at gridx 1 to 4 in row 2.
		constraints.gridwidth = 4;
		constraints.gridheight = 2;
		constraints.weightx = 1;
		constraints.gridy = 0;
		constraints.gridx = 1;
		constraints.weighty = 1;
		constraints.fill = GridBagConstraints.BOTH;
		
		//Add the ImagePanel (For showing our images) to the application.
		mainPanel.add(imagePanel, constraints);
		
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.gridy = 2;
		constraints.weighty = 0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 1;
		//Add buttons to the application.
		mainPanel.add(previousButton, constraints);
		constraints.gridx = 2;
		mainPanel.add(shuffleButton, constraints);
		constraints.gridx = 3;
		//Create, setup and add the slide show button to the application.
		slideshowButton = new JToggleButton("Slideshow");
		slideshowButton.addActionListener(listener);
		slideshowButton.addKeyListener(listener);
		mainPanel.add(slideshowButton, constraints);
		
		constraints.gridx = 4;
		mainPanel.add(nextButton, constraints);
		
		// This shows the first image, or leaves the panel unchanged when the view is empty.
		reload();
	}
	
	//Exit the database connection and then exit the application.
	private void exit(){
		// Disconnecting must happen before System.exit, because nothing after exit runs.
		data.disconnect();
		System.exit(0);
	}
	
	//Add a new tag to the tag list.
	public void addTag(){
		String tag = addTagField.getText();
		if(tag == null || tag.equals(""))
			return;
		
		// Only ASCII letters and digits are kept, e.g. "red car!" becomes "redcar".
		tag = tag.replaceAll("[^a-zA-Z0-9]", "");
		
		addTagField.setText("");
		
		data.addTag(tag);
		data.saveTags();
		
		updateTagList();
		// setListData replaced the list model and cleared the selection, so the current image's
		// tags are selected again.
		setSelectedTags();
	}
	
	//Update the tags in the tag list.
	public void updateTagList(){
		
		// A single blank entry stands in when the database has no tags.
		String[] returnData = new String[] {" "};
		if(data.getTags().size() > 0){
			returnData = new String[data.getTags().size()];
			for(int i = 0; i < data.getTags().size(); i++){
				returnData[i] = data.getTags().get(i);
			}
		}
		
		list.setListData(returnData);
	}
	
	//Select the current image's tags in the tag list. With an empty view there is no current image.
	public void setSelectedTags(){
		if(data.getViewImages().size() < 1) return;
		ImageData selected = data.getViewImages().get(imageIndex);
		if(selected.getTags().size() > 0){
			
			// Each of the image's tags is mapped to its position in the global tag list. Indices
			// come out in list order, e.g. tags [a, b, c] with image tags [c, a] give [0, 2]. A tag
			// that is not in the list, such as one removed in Edit Tags, is left out.
			int[] selectedIndices = new int[selected.getTags().size()];
			int index = 0;
			for(int i = 0; i < data.getTags().size(); i++){
				for(String tag : selected.getTags()){
					if(tag.equals(data.getTags().get(i))){
						selectedIndices[index] = i;
						index++;
					}
				}
			}

			list.setSelectedIndices(Arrays.copyOf(selectedIndices, index));
			
		}
		
		else {
			// Clearing stops the previous image's selection carrying over to an untagged image.
			list.clearSelection();
		}
	}
	
	//Get the selected values from the tag list in the application as a string.
	public String getSetTags(){
		String checkData = "";
		if(list.isSelectionEmpty()) return checkData;
		
		List<String> listData = list.getSelectedValuesList();
		
		
		for(String tag : listData){
			if(!checkData.equals("")) checkData = checkData + ":";
			checkData += tag;
		}
		
		return checkData;
	}
	
	//Save the selected tags. (Links the current image with the selected tags).
	public void saveTags(){
		if(getSetTags() == null) return;
		
		// The database write is skipped when the stored tag string matches the selection. The
		// check compares strings, so the same tags in a different order count as a change.
		if(!data.getViewImages().get(imageIndex).getTagsForDB().trim().equals(getSetTags().trim())){
			ImageData selected = data.getViewImages().get(imageIndex);
			selected.setTags(selected.parseTagString(getSetTags().trim()));
			
			data.saveAnImage(selected);
		}
	}
	
	//Reload the current image, title and selected tags.
	public void reload(){
		// With an empty view nothing is updated, and the title and image keep their previous
		// values. A view that has shrunk past the index, as after Untagged or Remove Duds, starts
		// again from its first image.
		if(imageIndex >= data.getViewImages().size()) imageIndex = 0;
		if(data.getViewImages().size() > 0){
			// Wraps on the last image, e.g. index 11 of 12 gives nextImageIndex 0. Its loader is set
			// first, because showing the current image starts it.
			if(imageIndex+1 < data.getViewImages().size()) nextImageIndex = imageIndex+1;
			else nextImageIndex = 0;
			
			imagePanel.setNext(data.getViewImages().get(nextImageIndex));
			
			imagePanel.setImage(data.getViewImages().get(imageIndex));
			// The title shows a 1-based position, e.g. index 0 of 12 images reads "1/12".
			setTitle(progName + " - " + data.getViewImages().get(imageIndex).getPath() + " " + 
							(imageIndex+ 1) + "/" +data.getViewImages().size());
			setSelectedTags();
		}
	}
	
	public void setImage(String arg){
		imagePanel.setImage(new ImageData(new File(arg)));
	}
	
	public void openDatabase(File file){
		// The database is pointed at the file, connected and set up before anything is loaded from
		// it.
		data.setDatabase(file);
		data.connect();
		data.setup();
		
		// The loading window is shown for the duration of the load and removed after the view has
		// been refreshed.
		LoadingFrame loading = new LoadingFrame("Loading Images And Tags...");
		loading.setVisible(true);
		
		data.loadImages();
		data.loadTags();
		
		// Opening a database resets the view to all of its images, from the first.
		data.setViewImages(data.getImages());
		imageIndex = 0;
		
		// The tag list is filled first, so reload can select the first image's tags in it.
		updateTagList();
		reload();
		
		loading.removeMe();
	}
	
	//Move to the next image
	public void next(){
		if(data.getViewImages().size() > 0){
			// Tags are saved before the index moves, so the selection is stored against the image
			// it was made for.
			saveTags();
			// After the last image this wraps to index 0.
			if(imageIndex +1 < data.getViewImages().size()) imageIndex++;
			else imageIndex = 0;
			reload();
		}
	}
	
	//Move to the previous image.
	public void previous(){
		if(data.getViewImages().size() > 0){
			saveTags();
			if(imageIndex > 0) imageIndex--;
			else imageIndex = data.getViewImages().size() - 1;
			reload();
		}
	}
	
	//Delete the current image.
	public void deleteImage(){
		int answer =  JOptionPane.showConfirmDialog(null,
			    "Are you sure you want to delete this image?", "Are you Sure?",
			    JOptionPane.YES_NO_OPTION,
			    JOptionPane.WARNING_MESSAGE);

		// With an empty view there is no image to delete.
		if (answer == JOptionPane.YES_OPTION && data.getViewImages().size() > 0) {	
			// The image is removed from both the database and the current view.
			ImageData image = data.getViewImages().get(imageIndex);
			data.removeImage(image);
			data.getViewImages().remove(image);
			
			// The same index now shows the following image. When the last image was deleted, the
			// index wraps to 0, e.g. deleting index 4 of 5 leaves 4 images and index 0.
			if(imageIndex + 1 > data.getViewImages().size()) imageIndex =0;
			reload();
		}
	}

	//Get the JCheckBoxes
	public ArrayList<JCheckBox> getBoxes() {
		return boxes;
	}

	//Set the JCheckBoxes.
	public void setBoxes(ArrayList<JCheckBox> boxes) {
		this.boxes = boxes;
	}

	//Set the main current image: used for selecting images in the view.
	public void setDefaultImage(String hash) {
		// A linear scan that stops at the first hash match. generateHash runs on each image before
		// it is compared. If nothing matches, the index and display are unchanged.
		ArrayList<ImageData> images = data.getViewImages();
		for(int i = 0; i < images.size(); i++){
			images.get(i).generateHash();
			if(images.get(i).getHash().equals(hash)){
				imageIndex = i;
				reload();
				break;
			}
		}
	}

	//Get the slideshow time.
	public double getSlideshowTime() {
		return slideshowTime;
	}

	//Set the slideshow time.
	public void setSlideshowTime(double slideshowTime) {
		this.slideshowTime = slideshowTime;
	}
}
