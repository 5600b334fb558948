package com.evvalio.imaging;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * A visual user-control wrapper for the filtered image copying performed by the
 * JPEGDirCopy object. 
 */
public class JPEGCopierGUI extends JFrame 
  implements CounterListener, Runnable {
	
	/**
	 * Used to stop the automatic serial version ID creation warning
	 */
	private static final long serialVersionUID = 828463359312837520L;
	
	/**
	 * These fields mirror the CopyModel defaults and are what run() hands to JPEGDirCopy. They
	 * change only when the matching text field parses.
	 */
	private int desiredWidth  = CopyModel.DEF_OUT_WIDTH;
	private int desiredHeight = CopyModel.DEF_OUT_HEIGHT;
	private float desiredQuality = CopyModel.DEF_QUALITY; 
	private boolean desiredBaseline = CopyModel.DEF_BASELINE_ENCODING;
	private boolean desiredUltraQual = CopyModel.DEF_ULTRA_QUAL; // expensive
	
	// constants: 
	// preferred types for Swing
	public static String CHANGE_SRC_BUTTON_STR = "Choose folder to be copied";
	public static String CHANGE_DEST_BUTTON_STR = "Type new output folder name";
	public static String CHANGE_QUALITY_BUTTON_STR = "Change output picture quality";
	public static String CHANGE_WIDTH_BUTTON_STR = "Change maximum picture width";
	public static String CHANGE_HEIGHT_BUTTON_STR = "Change maximum picture height";

	public static String DEGRAIN_TOGGLE_LABEL_STR= "Perform degraining ? (slow & subtle)";
	public static String DEGRAIN_TRUE_LABEL_STR= "Yes";
	public static String DEGRAIN_FALSE_LABEL_STR= "No";
	
	public static String ULTRA_QUAL_TOGGLE_LABEL_STR= "Highest quality ? (slow)";
	public static String ULTRA_QUAL_TRUE_LABEL_STR= "Yes";
	public static String ULTRA_QUAL_FALSE_LABEL_STR= "No";
	
	public static String EVERYTHING_SET_QUESTION_STR = 
			"Configure everything above, then press start";
	public static String EVERYTHING_SET_BUTTON_STR = 
			"Start Copying";

	public static String COUNTER_TITLE_STR = "Count of copied images= ";
	
	// unexpected conditions messages
	public static String UNSET_DIR_STR = "Folder not set yet";
	public static String FINISHED_SIZE_MESSAGE = "Total written size= ";

	/**
	 * Both choosers start at the working directory until a folder has been picked.
	 */
	private String defaultDirName = System.getProperty("user.dir");
	private String lastInputDirName = defaultDirName; 
	private String lastOutputDirName = defaultDirName;
	
	// view names
	private static final String START_VIEW = "Start";
	private static final String RUNNING_VIEW = "Running";
	
	// alternate views
	JPanel startButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT)); 
	JPanel runningPanel     = new JPanel(new FlowLayout(FlowLayout.LEFT)); 
	private CardLayout myLayout = new CardLayout();
	private JPanel myCardPanel = new JPanel(myLayout);
	
	// Text display components for various GUI operations 
	// - some are created alone, and some later within choose location windows
	final JLabel inputDirField = new JLabel (UNSET_DIR_STR); // need shared access
	final JLabel outputDirField = new JLabel(UNSET_DIR_STR);
	/**
	 * The text fields start out showing those defaults, so pressing Start without edits uses them.
	 */
	final JTextField qualityField = new JTextField(Float.toString(desiredQuality), 5);
	final JTextField widthField = new JTextField(Integer.toString(desiredWidth), 5);
	final JTextField heightField =  new JTextField(Integer.toString(desiredHeight), 5);
	
	final ButtonGroup degrainToggle = new ButtonGroup();
	final ButtonGroup ultraQualToggle = new ButtonGroup();
	// shows the count of copied images while copying
	JLabel squashedCounterLabel = null;
	
	/**
	 * Both stay null until chosen in the matching dialog.
	 */
	File inputFolder, outputFolder; // last 2 jfilechooser items
	
	/**
	 * Creates control window in GUI and sets up anonymous operations that need
	 * calling when user operates buttons and controls on window. Operations can
	 * create new transient window, get user input and report output.
	 */
	public JPEGCopierGUI () {
		super ("JPEG Directory Copier Controls");
		
		// Make sure that when control window is closed, the program is closed.
		WindowListener winListener = new WindowAdapter() {
			public void windowClosing (WindowEvent e) {
				// Closing the control window ends the JVM, including any copy still in progress.
				System.exit(0);
			}
		};
		addWindowListener (winListener);

		JPanel selectionPanel = new JPanel();
		// One row each for input, output, quality, width, height, degrain, ultra quality and the
		// start/running area. Raise this count when adding a row, or GridLayout will spill into a
		// second column.
		selectionPanel.setLayout (new GridLayout (8, 1)); // N rows, 1 col. 
		
		Container content = getContentPane();
		// surround selection panel, lists, buttons etc. with a scroll pane..
		JScrollPane scrollPane = new JScrollPane (selectionPanel);
		content.add(scrollPane);
		
		// Assemble the Main Window: receive user input and display settings
		
		// Directory source selection 
		JPanel inputFolderPanel = new JPanel(new FlowLayout (FlowLayout.LEFT));
		JButton changeInputButton = new JButton (CHANGE_SRC_BUTTON_STR);
		changeInputButton.addActionListener (new ActionListener() {
			public void actionPerformed (ActionEvent actEv) {
				changeInputRequest();
			}
		});
		inputFolderPanel.add (changeInputButton);
		inputFolderPanel.add (inputDirField); // field refreshed on change
		selectionPanel.add (inputFolderPanel);

		// Directory destination selection
		JPanel outputFolderPanel = new JPanel(new FlowLayout (FlowLayout.LEFT));
		JButton changeOutputButton = new JButton (CHANGE_DEST_BUTTON_STR);
		changeOutputButton.addActionListener (new ActionListener() {
			public void actionPerformed (ActionEvent actEv) {
				changeOutputRequest();
			}
		});
		outputFolderPanel.add (changeOutputButton);
		outputFolderPanel.add (outputDirField); // field refreshed on change
		selectionPanel.add (outputFolderPanel);
		
		// Setting: image quality - button & current value field creation	
		JPanel qualityPanel = new JPanel(new FlowLayout (FlowLayout.LEFT));
		JButton changeQualityButton = new JButton (CHANGE_QUALITY_BUTTON_STR); 
		changeQualityButton.addActionListener (new ActionListener() {
			public void actionPerformed (ActionEvent actEv) {
				changeQualityRequest();
			}
		});
		qualityField.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent actEv) {
				changeQualityRequest();
			}
		});
		qualityPanel.add (changeQualityButton);
		qualityField.setHorizontalAlignment(JTextField.RIGHT);
		qualityPanel.add(qualityField);
		selectionPanel.add (qualityPanel);

		
		// Setting: picture width - button & current value field creation	
		JPanel widthPanel = new JPanel(new FlowLayout (FlowLayout.LEFT));
		JButton changeWidthButton = new JButton (CHANGE_WIDTH_BUTTON_STR); 
		changeWidthButton.addActionListener (new ActionListener() {
			public void actionPerformed (ActionEvent actEv) {
				changeWidthRequest();
			}
		});
		widthField.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent actEv) {
				changeWidthRequest();
			}
		});
		widthPanel.add (changeWidthButton);
		widthField.setHorizontalAlignment(JTextField.RIGHT);
		widthPanel.add(widthField);
		selectionPanel.add (widthPanel);
	
		
		// Setting: picture height - button & current value field creation 
		JPanel heightPanel = new JPanel(new FlowLayout (FlowLayout.LEFT));
		JButton changeHeightButton = new JButton (CHANGE_HEIGHT_BUTTON_STR); 
		changeHeightButton.addActionListener (new ActionListener() {
			public void actionPerformed (ActionEvent actEv) {
				changeHeightRequest();
			}
		});
		heightField.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent actEv) {
				changeHeightRequest();
			}
		});
		heightPanel.add (changeHeightButton);
		heightField.setHorizontalAlignment(JTextField.RIGHT);
		heightPanel.add(heightField);
		selectionPanel.add (heightPanel);

		// Setting: de-grain
		JPanel degrainPanel  = new JPanel(new FlowLayout (FlowLayout.LEFT));
		degrainPanel.add(new JLabel(DEGRAIN_TOGGLE_LABEL_STR));
		JRadioButton tempGrainRadioButton;
		degrainPanel.add(tempGrainRadioButton = 
				new JRadioButton(DEGRAIN_TRUE_LABEL_STR));
		// run() parses these action commands with Boolean.valueOf, so they must stay "true" and
		// "false"; the visible labels can change freely.
		tempGrainRadioButton.setActionCommand("true");
		degrainToggle.add(tempGrainRadioButton);
		tempGrainRadioButton.setSelected(false);
		degrainPanel.add(tempGrainRadioButton = 
				new JRadioButton(DEGRAIN_FALSE_LABEL_STR));
		tempGrainRadioButton.setActionCommand("false");
		degrainToggle.add(tempGrainRadioButton);
		// One button in each group must start selected. run() calls getSelection(), which returns
		// null while nothing is selected, and users cannot clear a selection once made.
		tempGrainRadioButton.setSelected(true);

		selectionPanel.add (degrainPanel);
		
		// Setting: Ultra quality method
		JPanel ultraQualityPanel  = new JPanel(new FlowLayout (FlowLayout.LEFT));
		ultraQualityPanel.add(new JLabel(ULTRA_QUAL_TOGGLE_LABEL_STR));
		JRadioButton ultraQualRadioButton;
		ultraQualityPanel.add(ultraQualRadioButton = new JRadioButton(
				ULTRA_QUAL_TRUE_LABEL_STR));
		ultraQualRadioButton.setActionCommand("true");
		ultraQualToggle.add(ultraQualRadioButton);
		ultraQualityPanel.add(ultraQualRadioButton = new JRadioButton
				(ULTRA_QUAL_FALSE_LABEL_STR));
		ultraQualRadioButton.setActionCommand("false");
		ultraQualToggle.add(ultraQualRadioButton);
		// Same rule as the degrain group: "No" starts selected so getSelection() in run() always
		// has a button.
		ultraQualRadioButton.setSelected(true);

		selectionPanel.add (ultraQualityPanel);

		// separator above the start / running views
		JPanel startButtonSeparatorPanel  = new JPanel(new BorderLayout());
		startButtonSeparatorPanel.add(new JSeparator(JSeparator.HORIZONTAL),
				BorderLayout.NORTH);
		
		// Create final 'GO' or 'running' alternate views
		
		JButton startButton = new JButton(EVERYTHING_SET_BUTTON_STR);
		startButton.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent actEv) {
				// force update of all fields before running
				changeWidthRequest();
				changeHeightRequest();
				changeQualityRequest();
				
				// create new thread to begin copying. This will return quickly.
				// Thread to run off GUI thread, so counter rendering is updated.
				runningThread = new Thread (JPEGCopierGUI.this);
				// Copying runs on a new thread so the event thread stays free to repaint the
				// counter through setCounter.
				runningThread.start(); // invokes run()
			}
		});
		startButtonPanel.add(new JLabel(EVERYTHING_SET_QUESTION_STR));
		startButtonPanel.add(startButton);
		
		runningPanel.add(new JLabel(COUNTER_TITLE_STR));
		squashedCounterLabel = new JLabel("0");
		runningPanel.add(squashedCounterLabel);

		// These card names must match the names passed to show().
		myCardPanel.add(START_VIEW, startButtonPanel);
		myCardPanel.add(RUNNING_VIEW, runningPanel);
		
		// GUI reflects starting state
		myLayout.show(myCardPanel, START_VIEW);
		
		
		// Add main alternating view to main window
		startButtonSeparatorPanel.add(myCardPanel, BorderLayout.CENTER);
		selectionPanel.add(startButtonSeparatorPanel);
		
		setLocation (100, 100);
		pack();
		setVisible (true);
	}  // end constructor

	/**
	 * Holds the most recently started copying thread.
	 */
	Thread runningThread = null; // reference Thread variable needed by run()
	
	/**
	 * Acts on GUI to launch the files copying, only from outside the Swing 
	 * event thread etc. . Runs these operations in the given Thread, so
	 * that the copying does not occur in swing event loop
	 * Launches all copying threads for this copy operation parameters etc.,
	 * and blocks until all threads have completed. 
	 */
	@Override
	public void run() {
		// setting busy cursor
		this.setCursor(new Cursor (Cursor.WAIT_CURSOR));
		// change to running state
		myLayout.show (myCardPanel, RUNNING_VIEW);

		// Construct and launch copying with the chosen properties
		boolean desiredDegrain = 
				Boolean.valueOf(degrainToggle.getSelection().getActionCommand());
		desiredUltraQual = 
				Boolean.valueOf(ultraQualToggle.getSelection().getActionCommand());
		JPEGDirCopy copier = new JPEGDirCopy (desiredWidth, desiredHeight, 
				desiredQuality, desiredBaseline, desiredUltraQual, desiredDegrain);
		
		// listen to copier
		copier.addCounterListener(this); // this.setCounter(...) called when new files are written.

		// run the copying and resizing operation (on this Thread)
		copier.launchOnAllCores(inputFolder, outputFolder);
		// method above is blocking until threads of copying etc have completed 
		
		// restore start state
		myLayout.show (myCardPanel, START_VIEW);
		
		// restore cursor
		this.setCursor(new Cursor (Cursor.DEFAULT_CURSOR));
		// display alert
	
		String finishedAlertStr = FINISHED_SIZE_MESSAGE + 
				Long.toString(copier.getModel().getWrittenSize() / 1024L) + " KB";
		
		UserComms.alertFrame ("Finished", finishedAlertStr);
		
		return;
	}

	/**
	 * Creates a new file chooser, to get the re-sampled photos source
	 * folder and assigns convenience output to String input and output folder 
	 */
	void changeInputRequest () {
		
		JFileChooser chooser = new JFileChooser (lastInputDirName);
		// sets tree solution:
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		int result = chooser.showOpenDialog(this);
		// Cancelling keeps the previously chosen folder and the field text.
		if ( result == JFileChooser.CANCEL_OPTION) return;
		inputFolder = chooser.getSelectedFile();
		lastInputDirName = inputFolder.toString();
		inputDirField.setText(lastInputDirName);
		inputDirField.revalidate();
		this.pack();

	}
	
	void changeOutputRequest () {

		// A folder typed into the save dialog may not exist yet. Its parent is then used so the
		// chooser opens at a directory that exists.
		if (outputFolder != null && !outputFolder.exists()) {
			// use parent as base if typed in new name gets user-accepted
			lastOutputDirName = outputFolder.getParent();
		}
		// open JFileChooser at last output directory used
		JFileChooser chooser = new JFileChooser(lastOutputDirName);
		// sets tree solution:
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		// The save dialog, unlike the open dialog used for input, lets a new folder name be typed.
		int result = chooser.showSaveDialog(this);
		if ( result == JFileChooser.CANCEL_OPTION) return;
		outputFolder = chooser.getSelectedFile();
		lastOutputDirName = outputFolder.toString();
		outputDirField.setText(lastOutputDirName); 
		// invalidating and re-packing solution was working here 
		outputDirField.invalidate();
		this.pack();

	}

	/**
	 * Obtains settings for picture width preference from user, 
	 * by checking 'width' text entry display field. 
	 */
	void changeWidthRequest () {
		
		try {
			// Only the parse is checked here; the value is not compared against any range before
			// it is stored.
			int argsWidth = Integer.parseInt(widthField.getText()); // failure to the catch block
			desiredWidth = argsWidth;
		} catch (NumberFormatException numFormEx) {
			
			UserComms.warn("Width range from 20 to 2000");
		}
	}
	
	/**
	 * Obtains settings for picture height preference from user, 
	 * by checking 'height' text entry display field. 
	 */
	void changeHeightRequest () {

		try {
			int argsHeight = Integer.parseInt(heightField.getText()); 
			// failure to the catch block
			// curently just check numbers and treat as maximums.
			desiredHeight = argsHeight;
		} catch (NumberFormatException numFormEx) {
			
			UserComms.warn("Height range from 20 to 2000");
		}

	}
	
/**
 * Obtains settings for picture JPEG output level user, by checking
 * appropriate text entry display field, and filtering invalids. 
 */
	void changeQualityRequest () {

		try {
			// As with width and height, any parsable float is stored as is.
			float argsQuality = Float.parseFloat(qualityField.getText()); // failure to the catch block
			desiredQuality = argsQuality;
		} catch (NumberFormatException numFormEx) {
			UserComms.warn("Quality range 0.25 to 0.9");
		}
	}
	
	/**
	 * Receives copying progress updates as they are emitted from the copying 
	 * engine, and shows them on the Swing event thread.
	 * 
	 * @param newCounter : integer reflecting the count of copied files so far
	 */
	@Override
	public void setCounter(final int newCounter) {

		// setCounter is called from the copying threads. invokeLater moves the label change onto
		// the event thread, and newCounter is final so the Runnable can capture it.
		SwingUtilities.invokeLater(new Runnable() {public void run() {
			squashedCounterLabel.setText(Integer.toString(newCounter));
		}});
	}

	public static void main (String args[]) {

		String usage = "Ignoring unexpected arguments.";
		// Arguments are reported and then ignored; all settings come from the window.
		if (args.length != 0) {
			UserComms.warn(usage);
		}
		// The constructor makes the window visible itself, so no reference needs keeping.
		new JPEGCopierGUI();
	}
	
}
