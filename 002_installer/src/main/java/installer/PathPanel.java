/*
 * Lets the user pick a destination directory, then runs the chosen install, upgrade or remove
 * action on it in a background SwingWorker. The path comes from the text field or a directory
 * chooser, and key releases and the chooser switch the parent frame's Next button. process() locks
 * the controls, offers to create a missing folder, and starts a Task. Its check() validates the
 * directory, and its updateFiles() reads a classpath list of entries, then copies bundled files
 * from files/ into the directory or deletes files under it. Progress events drive the bar, and
 * done() either reports Done! or unlocks the panel for another try.
 */
package installer;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import garvoro.utils.Msg;

/**
 * This panel is used for choosing destination directory to be installed.
 * @see InstallPanel
 * @see JPanel
 * 
 */
public class PathPanel extends InstallPanel implements PropertyChangeListener, KeyListener {

	/**
	 * Marks a pattern entry: the text after the last marker is a regular expression matched
	 * against whole names in the directory before the last slash, e.g. "lib/#regex#.*\.jar" works
	 * on names in destDir/lib that match ".*\.jar".
	 */
	public static final String REGEX_STR = "#regex#";
	/**
	 * Splits an entry into path and operation flag, e.g. "conf/app.xml|#|I" gives path
	 * conf/app.xml and flag I; indexOf must be above zero, so a delimiter at the very start is not
	 * treated as one.
	 */
	public static final String FLAG_DELIM = "|#|";
	/**
	 * Copy only when the destination file does not exist yet.
	 */
	public static final String FLAG_INSERT_IF_NOT_EX = "I";
	/**
	 * Delete the path; for an "@" directory entry, delete the directory or the subdirectories that
	 * match a pattern.
	 */
	public static final String FLAG_DELETE = "D";
	/**
	 * Copy and overwrite an existing file; for "@" directory entries any flag other than D only
	 * creates the directory.
	 */
	public static final String FLAG_UPDATE = "U";
//Constants -------------------------------------------------------------------------------------------------------------------------------

	private File destDir = null;
	/**
	 * Typed or chosen path; check() rebuilds destDir from this text, so the field's content wins
	 * over an earlier chooser selection.
	 */
	private JTextField path = null;
	private JTextArea progDetails = null;
	private JButton bFC = null;
	private JProgressBar progBar = null;
    /**
     * Current background run; process() starts no other while it is unfinished and exits the
     * installation once a finished run reports success.
     */
    private Task task = null;

//Constructor -----------------------------------------------------------------------------------------------------------------------------
	
	/**
	 * <p>Constructor.</p>
	 * @param parent ChoiseFrame - parental frame for this panel.
	 */
	public PathPanel(InstallChoiseFrame parent) {
		super(parent);
        panel = createPanel();
	}
	
	/**
	 * Creates PathPanel
	 */
	protected JPanel createPanel() {

		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBorder(getBorderForPanel());

		panel.add(new JLabel("Choose destination directory"));
		panel.add(Box.createRigidArea(new Dimension(0, 20)));
		
		path = new JTextField(30);
		// Each key release re-evaluates whether Next is enabled from the field's content.
		path.addKeyListener(this);
		panel.add(path);
		
		panel.add(Box.createRigidArea(new Dimension(0, 20)));
		bFC = new JButton("Browse");
		bFC.setActionCommand("browse");
		// The panel handles the click itself; actionPerformed dispatches on the "browse" command.
		bFC.addActionListener(this);
		
		panel.add(bFC);
		panel.add(Box.createRigidArea(new Dimension(0, 20)));
		
		// The range 0 to 100 matches SwingWorker progress, which propertyChange copies into the
		// bar.
		progBar = new JProgressBar(0, 100);
		progBar.setValue(0);
		progBar.setStringPainted(true);
		panel.add(progBar);
		panel.add(Box.createRigidArea(new Dimension(0, 20)));
		
		progDetails = new JTextArea();
		progDetails.setEditable(false);
		panel.add(new JScrollPane(progDetails, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED));
		// The text area's parent is the scroll pane's viewport and its grandparent the scroll
		// pane, so this sets the visible scroll area to 40 by 150 pixels.
		progDetails.getParent().getParent().setPreferredSize(new Dimension(40, 150));
		panel.add(Box.createRigidArea(new Dimension(0, 20)));

		return panel;
		
	}

	@Override
	protected String getNextPanelId() {
		// null means no panel follows this one.
		return null;
	}

	@Override
	protected String getPreviousPanelId() {
		
		// Install and upgrade go back to the license panel; any other action, such as remove, goes
		// back to the action panel.
		if (InstallPanel.ACTION_INSTALL == this.getParent().getAction() || InstallPanel.ACTION_UPGRADE == this.getParent().getAction()) {
			return "license";
		}
		
		return "action";
	}
    
 	protected void appendProgresDetails(String message) {
		progDetails.append(message);
		progDetails.append(Util.NEW_LINE);
		// Moving the caret to the last character makes the scroll pane follow the newest line; the
		// text is never empty here because a newline was just appended.
		progDetails.setCaretPosition(progDetails.getText().length()-1);
	}
	
//Methods ---------------------------------------------------------------------------------------------------------------------------------
	
	@Override
	protected void updatePanelBeforeShow() {
		
		getParent().setAccessToBackButton(true);
		
		// Next is enabled only once destDir has been set by the chooser, the create-folder dialog
		// or an earlier check().
		if (destDir != null) {
			getParent().setAccessToNextButton(true);
		} else {
			getParent().setAccessToNextButton(false);
			getParent().setAccessToBackButton(true);
		}
	}	
	
	/**
	 * Controls actions.
	 * @param event ActionEvent.
	 */ 
	public void actionPerformed(ActionEvent event) {
		
		if ("browse".equals(event.getActionCommand())) {

			//Choose directory.
			openDestination();
			
		}
	}

	public void keyPressed(KeyEvent e) {
		
	}

	public void keyReleased(KeyEvent e) {
		
		// Any non-blank text enables Next; the path itself is checked only later, in
		// checkBeforeProcess and check().
		if (path.getText() == null || path.getText().trim().length() <= 0) {
			getParent().setAccessToNextButton(false);
		} else {
			getParent().setAccessToNextButton(true);
		}
	}

	public void keyTyped(KeyEvent e) {
		
	}
	
	/**
	 * <p>Creates and shows FileChooser dialog for choise <b>destinationDir</b>.</p>
	 */
	private void openDestination() {
		
		JFileChooser fc = new JFileChooser();
		//Show only directories in dialog.
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fc.setDialogTitle("Choose destination directory");
		 
        // Preselects the typed path in the chooser when it names something that exists.
        if (path.getText() != null && path.getText().trim().length() > 0) {
        	 File dir = new File(path.getText().trim());
        	 if (dir.exists()) {
      		   fc.setSelectedFile(dir);
      	   }
        }
		
		if (fc.showSaveDialog(this.parent) == JFileChooser.APPROVE_OPTION) {
   	   
			this.destDir = fc.getSelectedFile();
			
			// Only an install may target a directory that does not exist yet; for other actions
			// the field and the Next button stay as they were.
			if ((InstallPanel.ACTION_INSTALL != this.getParent().getAction()) && !this.destDir.exists()) {
				JOptionPane.showMessageDialog(fc, "Choose existing directory!", "Danger!", JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			path.setText(this.destDir.getAbsolutePath());
			getParent().setAccessToNextButton(true);
			
		} else {
			// Cancelling clears the field but leaves destDir and the Next button unchanged.
			path.setText(Util.BLANK);
		}
	}
	
	
	/**
	 * Undoes disableBeforeProcess so the user can edit the path and retry after a failed run;
	 * Cancel stays disabled.
	 */
	private void reinitPanel() {
		getParent().setAccessToBackButton(true);
		getParent().setAccessToNextButton(true);
		getParent().setAccessToCnclButton(false);
		path.setEditable(true);
		bFC.setEnabled(true);
	}
	
	
	protected void disableBeforeProcess() {
		
		getParent().setAccessToBackButton(false);
		// Next stays enabled while processing, where process() ignores it. After a successful task,
		// the next call to process() exits the installation.
		getParent().setAccessToNextButton(true);
		getParent().setAccessToCnclButton(false);
		path.setEditable(false);
		bFC.setEnabled(false);
	}
	
	protected void process() {
		
		// Next pressed again while the task runs starts no second one.
		if (task != null && !task.isDone()) {
			return;
		}
		// The task is known to be done here, so success has its final value from the background
		// thread.
		if (task != null && task.success) {

			getParent().setAccessToCnclButton(false);
			getParent().exitInstallation();
		}
		
        disableBeforeProcess();
		// Runs on the event thread before the task starts, so the create-folder question is
		// answered before check() looks at the directory.
		checkBeforeProcess();
        
        // A new worker is made for each run because a SwingWorker executes only once.
        task = new Task();
        task.addPropertyChangeListener(this);
        task.execute();
    }

	private void checkBeforeProcess() {
		
		String dir = path.getText();
		
        StringBuffer message = new StringBuffer();
        message.append("Folder: '").append(dir).append("' does not exists. Do you want to create folder?");
        
		File fDir = new File(dir);
		// Removal never offers to create a folder; for other actions a declined or failed creation
		// leaves the folder missing, and check() then stops the task with "Directory does not
		// exists!".
		if (!fDir.exists() && this.getParent().getAction() != InstallPanel.ACTION_REMOVE) {
		    if (JOptionPane.showConfirmDialog(this.getParent(),
		    		 message.toString(),
		    		 "Danger!",
		    		 JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
		    	if (fDir.mkdirs()) {
		    		appendProgresDetails(Msg.getMessage("Folder '#' created.", fDir.getAbsolutePath()));
		    		destDir = fDir;
		    	} else {
		    		appendProgresDetails(Msg.getMessage("Could not create file: #", fDir.getAbsolutePath()));
		    	}
		    }
		}
	}
	
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
    	
        // Every bound property change, including SwingWorker state changes, re-reads the progress,
        // which SwingWorker keeps between 0 and 100.
        int progress = task.getProgress();
        progBar.setValue(progress);
    }
	
    private boolean match(String regex, String input) {
    	
    	// Compiles the pattern on each call, and matches() needs the whole name to fit, e.g.
    	// ".*\.jar" matches "a.jar" but not "a.jar.bak".
    	Pattern pattern = Pattern.compile(regex);
    	return pattern.matcher(input).matches();
    }
	
    /**
     * Runs the file operations off the event thread. success becomes true after any file
     * operation and false again when a UserException stops the task; done() reads it on the event thread.
     */
    class Task extends SwingWorker<Void, Void> {
		
		/**
		 * Stays false when the list is empty, holds only "@" directory entries or unknown flags,
		 * or a pattern deletes nothing, so such a run ends as a failure in done().
		 */
		private boolean success = false;
		
        @Override
        public Void doInBackground() {
        	
        	try {
        		
	            setProgress(0);
	            check();
	            updateFiles();
        	} catch (UserException e) {
        	
        		// This catch runs on the worker thread, so the panel is unlocked and the message
        		// shown through invokeLater on the event thread.
        		setProgress(0);
        		success = false;
        		final String message = e.toString();
        		SwingUtilities.invokeLater(new Runnable() {
        			public void run() {
        				reinitPanel();
        				appendProgresDetails(message);
        			}
        		});
        	}
            
            return null;
        }
        
        
        private void check() throws UserException {
        
        	if (path.getText() != null) {
        		// The field text replaces destDir whenever it is non-null, so a typed path
        		// overrides the chooser's selection.
        		destDir = new File(path.getText());
        	}
        	
        	if (destDir == null) {
        		throw new UserException("Directory does not exists!");
        	}
        	
		   	if (!destDir.exists()) {
		   		throw new UserException("Directory does not exists!");
		    }
		    
		    // A plain file or a directory without write permission stops the task; passing raises
		    // progress from 0 to 20.
		    if (destDir.isDirectory() && destDir.canWrite()) {
		    	setProgress(getProgress()+20);
		    } else {
		    	throw new UserException("Cannot write to destination directory.. Please, check premissions!");
		    }
        }
        
        public void updateFiles() throws UserException {
        		
			List<String> filePaths = null;
			
        	// The action picks which classpath list supplies the entries; each non-empty line of
        	// it is one entry, processed in file order.
        	if (InstallPanel.ACTION_INSTALL == getParent().getAction()) {
        		
        		appendProgresDetails("Installing files:");
				filePaths = Util.readLinesFromFile("props/installFiles");
				
			} else if (InstallPanel.ACTION_UPGRADE == getParent().getAction()) {
				
        		appendProgresDetails("Upgrading files:");
				filePaths = Util.readLinesFromFile("props/upgradeFiles");
			} else if (InstallPanel.ACTION_REMOVE == getParent().getAction()) {
				
        		appendProgresDetails("Removing files:");
				filePaths = Util.readLinesFromFile("props/removeFiles");
			}

    		// Install and upgrade entries are copied and remove entries deleted; a UserException
    		// from one entry stops the loop and leaves earlier entries applied.
    		if (filePaths != null && filePaths.size() > 0) {
    		
	    		for (String filePath : filePaths) {
	    			
		    		if (InstallPanel.ACTION_INSTALL == parent.getAction() || InstallPanel.ACTION_UPGRADE == parent.getAction()) {
		    			
		    			copyFile(filePath);
		    		} else if (InstallPanel.ACTION_REMOVE == parent.getAction()) {
		    			
		    			removeFile(filePath);
		    		}
	    		}
    		}
    		
			// The bar jumps from 20 straight to 100, since entries do not advance it one by one.
			setProgress(100);
        }
        
        public void copyFile(String filePathInPackage) throws UserException {
    		
        	// "@" entries name directories under destDir: "@logs" creates logs, "@old|#|D" deletes
        	// old through removeDir, and "@tmp|#|I" creates tmp; mkdir makes only the last level,
        	// so parents must come earlier in the list.
        	if (filePathInPackage.startsWith(Util.AT)) {
        		
        		File fDir = new File(destDir, filePathInPackage.substring(1, filePathInPackage.length()));
            	if (filePathInPackage.indexOf(FLAG_DELIM) > 0) {
        			
        			String operationFlag = filePathInPackage.substring(filePathInPackage.indexOf(FLAG_DELIM) + FLAG_DELIM.length());
            		if (FLAG_DELETE.equals(operationFlag)) {
            			
            			removeDir(filePathInPackage.substring(0, filePathInPackage.indexOf(FLAG_DELIM)).substring(1));
            		} else {
            			
                		new File(destDir, filePathInPackage.substring(1, filePathInPackage.indexOf(FLAG_DELIM))).mkdir();
            		}
            		
        		} else {
        			
            		fDir.mkdir();
        		}
        	} else {
        		
        		// The flag is cut off before the path is used, e.g. "conf/app.xml|#|I" copies
        		// files/conf/app.xml to destDir/conf/app.xml only if it is missing; an unknown
        		// flag does nothing.
        		if (filePathInPackage.indexOf(FLAG_DELIM) > 0) {
        			
        			String operationFlag = filePathInPackage.substring(filePathInPackage.indexOf(FLAG_DELIM) + FLAG_DELIM.length());
        			filePathInPackage = filePathInPackage.substring(0, filePathInPackage.indexOf(FLAG_DELIM));
        			if (FLAG_DELETE.equals(operationFlag)) {
        				
            			removeFile(filePathInPackage);
            			success = true;
        			} else if (FLAG_INSERT_IF_NOT_EX.equals(operationFlag)) {
        				
            			copyFile(new File(destDir, filePathInPackage), filePathInPackage, false);
            			success = true;
        			} else if (FLAG_UPDATE.equals(operationFlag)) {
        				
            			copyFile(new File(destDir, filePathInPackage), filePathInPackage, true);
            			success = true;
        			}
        		} else {
        			
        			// An entry without a flag overwrites, as U does.
        			copyFile(new File(destDir, filePathInPackage), filePathInPackage, true);
        			success = true;
        		}
        	}
        }
        
		private void copyFile(File destination, String filePathInPackage, boolean overwrite) throws UserException {
			
			InputStream is = null;
			OutputStream os = null;
		    //Copy resource file.
		    try {
		    	is = this.getClass().getClassLoader().getResourceAsStream("files/" + filePathInPackage);
		    	// A missing resource stops the task before its file is made.
		    	if (is == null) {
		    		throw new UserException(Msg.getMessage("Could not find file: #", filePathInPackage));
		    	}
		    	boolean created = true;
		    	
		    	if (destination.isDirectory()) {
		    		destination.mkdir();
		    	} else {
		    		
		    		if (!destination.exists()) {
		    			
		    			created = destination.createNewFile();
		    		} else {
		    			
		    			if (!overwrite) {
		    				is.close();
		    				return;
		    			}
		    			
		    			//Delete old file
		    			destination.delete();
		    			//Create new empty file
		    			created = destination.createNewFile();
		    		}

		    		if (destination.getName().endsWith(".sh")) {
		    			// false makes the script executable for all users, not only the owner.
		    			destination.setExecutable(true, false);
		    		}

		    		// A failed creation only logs and re-enables Back and Next; the copy below
		    		// still runs.
		    		if (!created) {
		    			getParent().setAccessToBackButton(true);
						getParent().setAccessToNextButton(true);
			    		appendProgresDetails(Msg.getMessage("Could not create file: #", destination.getName()));
					}
		    	}
			} catch (FileNotFoundException e) {

				appendProgresDetails(e.toString());
				e.printStackTrace();
			} catch (IOException e) {


				appendProgresDetails(e.toString());
				e.printStackTrace();
			}

		    //Write new file.
		    try {
				os = new FileOutputStream(destination);

			    byte[] buffer = new byte[1024];
			    int length;
			    //copy the file content in bytes
			    while ((length = is.read(buffer)) > 0){
			    	os.write(buffer, 0, length);
			    }
			    appendProgresDetails(Msg.getMessage("File updated: #", destination.getName()));
			} catch (IOException e) {
				e.printStackTrace();
				// A file that could not be written stops the task, which shows the error; no "Done!"
				// follows.
				throw new UserException(e.toString());
			} finally {
				try {

				    if (os != null) {
				    	os.close();
				    	os.flush();
				    }
				    is.close();
				} catch (IOException e) {
					appendProgresDetails(e.toString());
					e.printStackTrace();
				}
			}
		}
		
		private void removeDir(String dirPath) throws UserException {
			
			// Subdirectories are matched here and plain files in removeFile; the directory part is
			// everything before the last '/'. deleteFile uses File.delete, which removes only
			// empty directories, so matched directories must already be empty.
			if (dirPath.indexOf(REGEX_STR) > 0) {

				String fileExtRegex = dirPath.substring(dirPath.lastIndexOf(REGEX_STR) + REGEX_STR.length());
				File dir = new File(destDir, dirPath.substring(0, dirPath.lastIndexOf('/')));
				
				if (dir.canRead() && dir.isDirectory()) {

					File[] files = dir.listFiles();
		
					if (files != null && files.length > 0) {
		
						for (int i = 0; i < files.length; i++) {
							
							File file = files[i];
							if (file.isDirectory()) {
								
								if (match(fileExtRegex, file.getName())) {
									deleteFile(file);
								}
							}
						}
					}
				}
			} else {
				// Without a pattern marker the named path is deleted directly.
				deleteFile(new File(destDir, dirPath));
			}
		}
		
		public void removeFile(String filePathInPackage) throws UserException {
			
			if (filePathInPackage.indexOf(REGEX_STR) > 0) {
				
				String fileExtRegex = filePathInPackage.substring(filePathInPackage.lastIndexOf(REGEX_STR) + REGEX_STR.length());
				File dir = new File(destDir, filePathInPackage.substring(0, filePathInPackage.lastIndexOf('/')));
				
				if (dir.canRead() && dir.isDirectory()) {

					File[] files = dir.listFiles();
		
					if (files != null && files.length > 0) {
		
						for (int i = 0; i < files.length; i++) {
							
							File file = files[i];
							if (file.isFile()) {
								
								if (match(fileExtRegex, file.getName())) {
									deleteFile(file);
									// A pattern counts as success only when a file matched; a
									// missing file named directly still counts, because deleteFile
									// just logs it.
									success = true;
								}
							}
						}
					}
				}
			} else {
				deleteFile(new File(destDir, filePathInPackage));
				success = true;
			}
		}

		private void deleteFile(File file) throws UserException {
			
			// A missing file is only logged, so removing it twice does not fail; a failed delete
			// stops the whole task.
			if (file.exists()) {
				if (!file.delete()) {
					throw new UserException(Msg.getMessage("Could not delete file: #", file));
				}
				appendProgresDetails(Msg.getMessage("File removed: #", file.getAbsolutePath()));
			} else {
				appendProgresDetails(Msg.getMessage("File does not exists: #", file.getAbsoluteFile()));
			}
		}
 
        @Override
        public void done() {

        	// Runs on the event thread after doInBackground returns, also after a UserException; a
        	// run without success unlocks the panel, and Next is enabled either way.
        	if (success) {
        		
        		progBar.setValue(100);
        		appendProgresDetails("Done!");
        	}
    		getParent().setAccessToNextButton(true);
    		if (!success) {
    			reinitPanel();
    		}
        }
    }
}
