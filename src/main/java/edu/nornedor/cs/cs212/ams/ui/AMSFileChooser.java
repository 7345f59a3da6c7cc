package edu.nornedor.cs.cs212.ams.ui;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * File Chooser that provides a line of defense for different file choosers.
 */
public class AMSFileChooser extends JFileChooser
{
	protected String curExtension = null;
	protected boolean autoExtension = true;

	public AMSFileChooser()
	{
		super();
	}

	public AMSFileChooser(File currentDir)
	{
		super(currentDir);
	}

	public AMSFileChooser(String currentDir)
	{
		super(currentDir);
	}

	/**
	 * Turn extension autofill on or off.
	 * <p>
	 * On: When saving, if a dot is not found in the name typed in, the current extension
	 * will be appended to the name.
	 * <p>
	 * Off: The filename will always be exactly what is in the file name box.  No
	 * attempt will be made to fix it up.
	 *
	 * @param autoExtension true or false to enable/disable the feature.
	 */
	public void enableAutoExtension(boolean autoExtension)
	{
		this.autoExtension = autoExtension;
	}

	/**
	 * @return true if auto extension is currently on, false otherwise.
	 */
	public boolean isAutoExtensionEnabled()
	{
		return autoExtension;
	}

	/**
	 * Use a simple one-extension filter.
	 *
	 * @param extension The extension to use (leading . is optional).
	 * @param description Description of the extension type used.
	 */
	public void setSimpleFileFilter(String extension, String description)
	{
		// A leading dot is stripped so curExtension holds the bare extension; approveSelection
		// adds its own '.', so "html" and ".html" both save as "name.html".
		if(extension.startsWith(".")) extension = extension.substring(1);
		curExtension = extension;
		setFileFilter(new AMSFileFilter(extension,description));
	}

	/**
	 * Simple file filter: only shows files with a certain extension.
	 * <p>
	 * Case-insensitive.
	 */
	public static class AMSFileFilter extends FileFilter
	{
		private String description = null;
		private String extension = null;

		public AMSFileFilter(String extension, String description)
		{
			this.description = description;
			// Stored lowercased with the dot so accept can compare against the lowercased name;
			// "HTML" matches "Page.Html" but not "myhtml".
			this.extension = "." + extension.toLowerCase();
		}

		public String getDescription()
		{
			return description;
		}

		public boolean accept(File f)
		{
			if(f == null) return false;
			// Directories always pass so the user can still navigate through folders.
			if(f.isDirectory()) return true;
			return (f.getName().toLowerCase().endsWith(extension));
		}
	}

	/**
	 * When saving, append the extension if needed and ask before overwriting.
	 */
	public void approveSelection()
	{
		switch(getDialogType())
		{
			case SAVE_DIALOG:
				if(curExtension != null && isAutoExtensionEnabled())
				{
					File f = getSelectedFile();
					// Only a name with no dot at all gets the extension; "report.v2" is kept as
					// typed.
					if(f.getName().indexOf(".") < 0)
					{
						setSelectedFile(new File(f.getAbsolutePath() + '.' + curExtension));
					}
				}
				// Runs after the extension is appended, so the overwrite prompt checks the file
				// that will actually be returned.
				if(getSelectedFile().exists())
				{
					if(JOptionPane.showConfirmDialog(this,"File already exists. Overwrite?","Confirm",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
					{
						// Returning here keeps the dialog open so the user can pick another name.
						return;
					}
				}
		}
		// Open dialogs skip both steps above and are approved directly.
		super.approveSelection();
	}
}
