package edu.nornedor.cs.cs212.ams.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel that selects a file.  Shows the
 * path in a line and has a browse button.
 * <p>
 * It calls an action listener whenever the file changes.
 * <p>
 * <b>To use it:</b>
 * <ul><li>Use the appropriate constructor
 * <li>Add an action listener using {@link #addActionListener} and do your processing there
 * <li>Get the data with {@link #getSelectedFile}
 * </ul>
 */
public class FileSelectPanel extends JPanel
{
  /**
   * Dialog type:
   * <ul>
   *   <li>OPEN: Selects an existing file.
   *   <li>SAVE: Saves a file.
   * </ul>
   */
  public static enum DialogType { OPEN, SAVE };

  // ActionEvent tracker; each event gets a new one.
  private static int eventId = 0;

  /**
   * Each panel owns its chooser, so the filter and selection mode set in start apply only here,
   * and the chooser keeps its last directory between browses.
   */
  private AMSFileChooser chooser = new AMSFileChooser();
  /**
   * Null until the user first approves a dialog; setText changes only the displayed text, never
   * this value.
   */
  private File selectedFile;
  private ArrayList<ActionListener> actionListeners = new ArrayList<ActionListener>();
  private DialogType chooserMode;

  private JButton browseButton;
  private JTextField nameField;

  /**
   * Create a new file select panel.
   * <ul><li>Filters on 1 file type, as determined by extension
   * <li>Only allows files to be selected
   * </ul>
   * @param extension - extension to use - ex. html
   * @param fileType - description of file type - ex. HTML Files
   */
  public FileSelectPanel(String extension, String fileType)
  {
    start(extension,fileType,JFileChooser.FILES_ONLY,DialogType.OPEN);
  }

  /**
   * Create a new file select panel.
   * <ul><li>Filters on 1 file type, as determined by extension
   * </ul>
   * @param extension - extension to use - ex. html
   * @param fileType - description of file type - ex. HTML Files
   * @param selectMode - file selection mode of the chooser
   */
  public FileSelectPanel(String extension, String fileType, int selectMode)
  {
    start(extension,fileType,selectMode,DialogType.OPEN);
  }

  /**
   * Create a new file select panel.
   * <ul><li>Filters on 1 file type, as determined by extension
   * <li>Only allows files to be selected
   * </ul>
   * @param extension - extension to use - ex. html
   * @param fileType - description of file type - ex. HTML Files
   * @param chooserMode - whether an open or a save dialog is shown
   */
  public FileSelectPanel(String extension, String fileType, DialogType chooserMode)
  {
    start(extension,fileType,JFileChooser.FILES_ONLY,chooserMode);
  }

  /**
   * Create a new file select panel.
   * <ul><li>Filters on 1 file type, as determined by extension
   * </ul>
   * @param extension - extension to use - ex. html
   * @param fileType - description of file type - ex. HTML Files
   * @param selectMode - file selection mode of the chooser
   * @param chooserMode - whether an open or a save dialog is shown
   */
  public FileSelectPanel(String extension, String fileType, int selectMode, DialogType chooserMode)
  {
    start(extension,fileType,selectMode,chooserMode);
  }

  /**
   * Every constructor ends up here. The extension must not be null, since setSimpleFileFilter
   * calls startsWith on it.
   */
  private void start(String extension, String fileType, int selectMode, DialogType chooserMode)
  {
    chooser.setSimpleFileFilter(extension,fileType);
    chooser.setFileSelectionMode(selectMode);
    this.chooserMode = chooserMode;
    initComponents();
  }

  private void initComponents()
  {
    nameField = new JTextField();
    browseButton = new JButton();

    setLayout(new GridBagLayout());

    nameField.setColumns(10);
    // The user cannot type a path; the field only changes through Browse or setText.
    nameField.setEditable(false);
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    // All extra width goes to the text field, and the right inset leaves a 5 pixel gap before the
    // button.
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(0, 0, 0, 5);
    add(nameField, gridBagConstraints);

    browseButton.setMnemonic('B');
    browseButton.setText("Browse...");
    browseButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        selectFile(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    add(browseButton, gridBagConstraints);
  }

  private void selectFile(java.awt.event.ActionEvent evt)
  {
    // Cancel or closing the dialog returns without touching selectedFile or notifying listeners,
    // so the previous selection stays.
    if(((chooserMode == DialogType.SAVE)?chooser.showSaveDialog(this):chooser.showOpenDialog(this)) != JFileChooser.APPROVE_OPTION) return;
    selectedFile = chooser.getSelectedFile();
    nameField.setText(getSelectedFile().toString());
    // eventId is static, so IDs rise across all panels rather than per panel.
    ActionEvent e = new ActionEvent(this,eventId++,"File Selected");
    // Listeners run in the order added. The size is read on every pass, so a listener added during
    // notification is also called this time.
    for(int i = 0; i < actionListeners.size(); i++)
    {
      actionListeners.get(i).actionPerformed(e);
    }
  }

  /**
   * Add an action listener.  The action listeners will be called
   * whenever the file is changed.
   * @param l action listener to add
   */
  public void addActionListener(ActionListener l)
  {
    // Duplicates are not checked; a listener added twice is called twice per selection.
    actionListeners.add(l);
  }
  
  /**
   * Enables or disables the browse button.
   *
   * @param b True or false
   */
  public void setBrowseEnabled(boolean b)
  {
	  browseButton.setEnabled(b);
  }
  
  /**
   * @return True if browse button is enabled, false otherwise.
   */
  public boolean isBrowseEnabled()
  {
	  return browseButton.isEnabled();
  }

  /**
   * Get the currently selected file.
   * @return file currently selected.
   */
  public File getSelectedFile()
  {
    return selectedFile;
  }

  /**
   * Set the text displaying the filename.
   * @param s text to show in the filename box
   */
  public void setText(String s)
  {
    nameField.setText(s);
  }
}
