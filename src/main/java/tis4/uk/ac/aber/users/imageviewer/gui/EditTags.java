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
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import tis4.uk.ac.aber.users.imageviewer.data.Database;

/**
 * Window with a check box for each tag. Remove takes the checked tags out of the tag list and the
 * tags table.
 */
public class EditTags extends JFrame implements ActionListener{
	
	private Database database;
	private MainFrame mainFrame;
	private static final long serialVersionUID = 6904216470516361420L;
	
	//Constructor.
	public EditTags(Database database, MainFrame mainFrame){
		JPanel mainPanel = new JPanel(new GridBagLayout());
		
		this.add(mainPanel, BorderLayout.CENTER);
		
		this.setSize(new Dimension(300,400));
		this.setTitle("Edit Tags");
		this.setAlwaysOnTop(true);
		
		try {
			this.setIconImage(ImageIO.read(getClass().getClassLoader().getResource("icon.jpg")));
		} catch (IOException e) {
			System.err.println("Could not set icon");
		} catch(IllegalArgumentException ex) {
			System.err.println("Could not set icon");
		}
		
		this.database = database;
		this.mainFrame = mainFrame;
		
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridx = 0;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		
		//One check box a row for each tag, kept by the main frame.
		JPanel boxPanel = new JPanel(new GridBagLayout());
		ArrayList<JCheckBox> boxes = new ArrayList<JCheckBox>();
		for(String tag : database.getTags()){
			JCheckBox box = new JCheckBox(tag);
			boxes.add(box);
			boxPanel.add(box, c);
		}
		mainFrame.setBoxes(boxes);
		
		c.gridy = 0;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		mainPanel.add(new JScrollPane(boxPanel), c);
		
		c.gridy = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		JButton remove = new JButton("Remove");
		mainPanel.add(remove, c);
		
		remove.addActionListener(this);
	}
	
	//Action event handling for the remove button.
	public void actionPerformed(ActionEvent e) {
		if("Remove".equals(e.getActionCommand())){
			for(JCheckBox box : mainFrame.getBoxes()){
				if(box.isSelected()) database.removeTag(box.getText());
			}
			// As in addTag, the list is refilled and the current image's tags selected again.
			mainFrame.updateTagList();
			mainFrame.setSelectedTags();
			this.dispose();
		}
	}
}
