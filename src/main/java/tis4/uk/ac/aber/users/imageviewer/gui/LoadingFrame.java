package tis4.uk.ac.aber.users.imageviewer.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JProgressBar;

/**
 * Small progress window shown by long tasks. Without a maximum the bar runs indeterminate until
 * setMax gives one; removeMe closes the window when the task ends.
 */
public class LoadingFrame extends JFrame {
	private static final long serialVersionUID = 4212947165283010627L;
	
	private JProgressBar bar;
	
	//Constructor for a task whose size is not known.
	public LoadingFrame(String title){
		this.setTitle(title);
		this.setSize(new Dimension(350, 70));
		this.setLocationRelativeTo(null);
		
		bar = new JProgressBar();
		bar.setIndeterminate(true);
		this.add(bar, BorderLayout.CENTER);
	}
	
	//Constructor for a task of max steps.
	public LoadingFrame(String title, int max){
		this(title);
		setMax(max);
	}
	
	//Set the number of steps, which makes the bar show progress.
	public void setMax(int max){
		bar.setIndeterminate(false);
		bar.setMaximum(max);
	}
	
	//Set the step the task has reached.
	public void setCurrent(int current){
		bar.setValue(current);
	}
	
	//Close the window once the task is done.
	public void removeMe(){
		this.setVisible(false);
		this.dispose();
	}
}
