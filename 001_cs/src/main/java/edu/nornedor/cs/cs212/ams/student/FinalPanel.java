package edu.nornedor.cs.cs212.ams.student;

import edu.nornedor.cs.cs212.ams.io.Submission;
import edu.nornedor.cs.cs212.ams.ui.FileSelectPanel;
import edu.nornedor.cs.cs212.ams.ui.JWizard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A panel where the student selects where to save the final output file.
 */
public class FinalPanel extends JPanel implements JWizard.WizardPanel {
	private Submission proj;
	private JWizard parent;

	public FinalPanel(Submission proj, JWizard parent) {
		this.proj = proj;
		this.parent = parent;
		initComponents();
		((FileSelectPanel) fileSelectPanel)
				.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						File f = ((FileSelectPanel) fileSelectPanel)
									.getSelectedFile();
						// Finish becomes available only once a target file has been chosen. A null
						// choice leaves the buttons unchanged.
						if (f != null) {
							setButtons(true, true);
						}
					}
				});
	}

	private void initComponents() {// GEN-BEGIN:initComponents
		JLabel jLabel1 = new JLabel();
		JPanel jPanel1 = new JPanel();

		fileSelectPanel = new FileSelectPanel(
				"jar",
				"Java Archive",
				FileSelectPanel.DialogType.SAVE);

		setLayout(new java.awt.BorderLayout());

		jLabel1
				.setText("<html><table cellpadding=\"5\"><tr><td>Select where you would like to save your submission and click <i>Finish</i> to save your submission. You will then have to submit the file produced as described on the CS212 website.</td></tr></table></html>");
		add(jLabel1, java.awt.BorderLayout.NORTH);
		jPanel1.setLayout(new java.awt.BorderLayout());
		jPanel1.add(fileSelectPanel, java.awt.BorderLayout.NORTH);
		add(jPanel1, java.awt.BorderLayout.CENTER);
	}// GEN-END:initComponents

	public void displayAction() {
		parent.setButtonText(JWizard.Button.NEXT, "Finish");
		parent.setButtonText(JWizard.Button.BACK, "<- Back");
		// On every entry Finish starts disabled and is enabled only by the file-select listener.
		setButtons(true, false);
	}

	public void addAction() {
		// This method is intentionally blank.
	}

	private void setButtons(boolean back, boolean next) {
		parent.enableButton(JWizard.Button.NEXT, next);
		parent.enableButton(JWizard.Button.BACK, back);
	}

	/**
	 * Writes the submission to the chosen file. Returns false after showing the error dialog if
	 * the write throws IOException. Returns true only after the completion message has been shown.
	 */
	public boolean saveFile() {
		try {
			proj.save(new FileOutputStream(((FileSelectPanel) fileSelectPanel)
					.getSelectedFile()));
		} catch (IOException e) {
			JOptionPane
					.showMessageDialog(
							this,
							"<html><table cellpadding=\"5\"><tr><td>There was an error saving your submission:</td></tr><tr><td>"
									+ e.getMessage()
									+ "</td></tr></table></html>",
							"Error",
							JOptionPane.ERROR_MESSAGE);
			return false;
		}
		JOptionPane
				.showMessageDialog(
						this,
						"<html><table cellpadding=\"5\"><tr><td>Your submission has now been prepared and saved. Please do not forget to submit it. This wizard will now exit.</td></tr></table></html>",
						"Completed", JOptionPane.INFORMATION_MESSAGE);
		return true;
	}

	private JPanel fileSelectPanel;
}
