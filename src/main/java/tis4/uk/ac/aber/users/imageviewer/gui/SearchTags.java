/*
 * Lets the user narrow the main window's view by tag across three lists: tags an image must all
 * have, tags it needs at least one of, and tags it must have none of. Each list is filled from the
 * database's tags when the window is built. When Search is pressed, the database's images are
 * filtered by each list that has a selection. If any images are left, they become the main frame's
 * view, shown from the first image, and this window closes.
 */
package tis4.uk.ac.aber.users.imageviewer.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import tis4.uk.ac.aber.users.imageviewer.data.Database;
import tis4.uk.ac.aber.users.imageviewer.data.ImageData;

public class SearchTags extends JFrame implements ActionListener{
	
	private MainFrame mainFrame;
	private Database database;
	
	private JList<String> allList;
	private JList<String> oneList;
	private JList<String> noneList;
	private static final long serialVersionUID = -3116547941386122195L;
	
	//Constructor.
	public SearchTags(MainFrame mainFrame, Database database){
		JPanel mainPanel = new JPanel(new GridBagLayout());
		
		this.add(mainPanel, BorderLayout.CENTER);
		
		this.setSize(new Dimension(750,300));
		this.setTitle("Filter By Tags");
		this.setAlwaysOnTop(true);
		
		try {
			this.setIconImage(ImageIO.read(getClass().getClassLoader().getResource("icon.jpg")));
		} catch (IOException e) {
			System.err.println("Could not set icon");
		} catch(IllegalArgumentException ex) {
			System.err.println("Could not set icon");
		}

		
		this.mainFrame = mainFrame;
		this.database = database;
		
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;

		JLabel labelAll = new JLabel("Has All Of These");
		JLabel labelOne = new JLabel("Has Atleast One Of These");
		JLabel labelNone = new JLabel("Has None Of These");
		
		mainPanel.add(labelAll);
		c.gridx = 1;
		mainPanel.add(labelOne);
		c.gridx = 1;
		mainPanel.add(labelNone);
		
		c.gridx = 0;
		c.gridy = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		
		// The same tag list fills all three lists, so a tag appears at the same position in each
		// one.
		ArrayList<String> tags = database.getTags();
		
		allList = new JList<String>();
		JScrollPane scrollAll = new JScrollPane(allList);
		mainPanel.add(scrollAll, c);
		allList.setListData(getStringArray(tags));
		allList.ensureIndexIsVisible(allList.getSelectedIndex());
		
		c.gridx = 1;
		oneList = new JList<String>();
		JScrollPane scrollOne = new JScrollPane(oneList);
		mainPanel.add(scrollOne, c);
		oneList.setListData(getStringArray(tags));
		oneList.ensureIndexIsVisible(allList.getSelectedIndex());
		
		c.gridx = 2;
		noneList = new JList<String>();
		JScrollPane scrollNone = new JScrollPane(noneList);
		mainPanel.add(scrollNone, c);
		noneList.setListData(getStringArray(tags));
		noneList.ensureIndexIsVisible(noneList.getSelectedIndex());
		
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridy = 2;
		c.gridx = 0;
		// Spanning three columns puts the Search button under all three lists.
		c.gridwidth = 3;
		
		JButton search = new JButton("Search");
		
		mainPanel.add(search, c);
		
		search.addActionListener(this);
	}
	
	//Action event handling for JButtons.
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		
		if("Search".equals(command)){
			// Filtering starts from every image in the database, not from the current view. Each
			// filter below then works on the result of the one before it, in the order all, one,
			// none. A list with no selection adds no condition.
			ArrayList<ImageData> filtered = database.getImages();
			//If there are all tags selected, only get images with all of these tags.
			if(!allList.isSelectionEmpty()){
				filtered = database.getAllWithTags(getSelectedTags(allList), filtered);
			}
			//If there are one tags selected, only get images with one of these tags.
			if(!oneList.isSelectionEmpty()){
				filtered = database.getWithOneTag(getSelectedTags(oneList), filtered);
			}
			//If there are none tags selected, only get images with none of these tags.
			if(!noneList.isSelectionEmpty()){
				filtered = database.getAllWithNoTags(getSelectedTags(noneList), filtered);
			}
			//If we have some filtered images, set the view to be these images.
			if(filtered != null && filtered.size() > 0){
				database.setViewImages(filtered);
				// The index is reset before reload, so the new view is shown from its first image.
				mainFrame.imageIndex = 0;
				mainFrame.reload();
				this.dispose();
			}
		}
		
	}
	
	
	//Get Selected tags from JList as a list.
	public ArrayList<String> getSelectedTags(JList<String> list){
		ArrayList<String> returnVal = new ArrayList<String>();
		
		if(!list.isSelectionEmpty()){
			returnVal = (ArrayList<String>) list.getSelectedValuesList();
		}
		
		return returnVal;
	}
	//Get all current tags as a String[].
	public String[] getStringArray(ArrayList<String> tags){
		// With no tags, a one-element array is returned rather than an empty one.
		String[] result = new String[] {""};
		
		if(tags.size() < 1) return result;
		
		result = new String[tags.size()];
		
		for(int i = 0; i < tags.size(); i++) result[i] = tags.get(i);
		
		return result;
	}
}
