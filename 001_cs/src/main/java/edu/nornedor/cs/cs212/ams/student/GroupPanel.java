package edu.nornedor.cs.cs212.ams.student;

import edu.nornedor.cs.cs212.ams.io.Submission;
import edu.nornedor.cs.cs212.ams.ui.JWizard;

import java.util.regex.Pattern;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * A panel where the student inputs group information.
 */
public class GroupPanel extends JPanel implements JWizard.WizardPanel {
	private Submission proj;
	private JWizard parent;
	private MemberEntryPanel memberPanel;
	private JPanel memberPanelAuto;

	public GroupPanel(Submission proj, JWizard parent) {
		this.proj = proj;
		this.parent = parent;
		initComponents();
		// initComponents stores the panel as a JPanel. This cast gives access to the member field
		// arrays and the group-size model.
		memberPanel = (MemberEntryPanel) memberPanelAuto;
	}

	private void initComponents() {// GEN-BEGIN:initComponents
		JLabel jLabel1 = new JLabel();

		// Sized by the Submission's maximum author count. MemberEntryPanel raises a count of zero
		// or less to 1.
		memberPanelAuto = new MemberEntryPanel(
				proj.getMaxAuthors(),
				this);

		setLayout(new java.awt.BorderLayout());

		jLabel1
				.setText("<html><table cellpadding=\"5\"><tr><td>Please select the number of people in your group<br>and enter their information. You must enter at least one person.</td></tr></table></html>");
		add(jLabel1, java.awt.BorderLayout.NORTH);
		add(memberPanelAuto, java.awt.BorderLayout.CENTER);
	}// GEN-END:initComponents

	public void displayAction() {
		parent.setButtonText(JWizard.Button.NEXT, "Next ->");
		parent.setButtonText(JWizard.Button.BACK, "<- Back");
		memberPanel.updateNextButton();
	}

	public void addAction() {
		// This method is intentionally blank.
	}

	private void setButtons(boolean back, boolean next) {
		parent.enableButton(JWizard.Button.NEXT, next);
		parent.enableButton(JWizard.Button.BACK, back);
	}

	/**
	 * Validates only the first N rows, where N is the selected group size. It stops at the first
	 * problem, shows one error dialog and returns false. A name must be non-blank after trimming.
	 * A Net ID must be lowercase letters followed by digits. A Student ID must contain digits
	 * only.
	 */
	public boolean checkGroup() {
		int numbMembers = ((Integer) (memberPanel.groupSizeModel
				.getSelectedItem())).intValue();
		for (int i = 0; i < numbMembers; i++) {
			// Warning: Highly specific code
			String name = memberPanel.studentNameFields[i].getText();
			name = name.trim();
			if (name.length() == 0) {
				JOptionPane
						.showMessageDialog(
								this,
								"<html><table cellpadding=\"5\"><tr><td>Student Name "
										+ (i + 1)
										+ " contains no text.</td></tr></table></html>",
								"Error",
								JOptionPane.ERROR_MESSAGE);
				return false;
			}
			String netID = memberPanel.netIDFields[i].getText();
			netID = netID.trim();
			if (netID.length() == 0) {
				JOptionPane
						.showMessageDialog(
								this,
								"<html><table cellpadding=\"5\"><tr><td>Net ID "
										+ (i + 1)
										+ " contains no text.</td></tr></table></html>",
								"Error",
								JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// NetID should be letter(s) followed by number(s)
			if (!Pattern.matches("^[a-z]+[0-9]+$", netID)) {
				JOptionPane
						.showMessageDialog(
								this,
								"<html><table cellpadding=\"5\"><tr><td>Net ID "
										+ (i + 1)
										+ " must have at least one letter followed by at least one digit.</td></tr></table></html>",
								"Error",
								JOptionPane.ERROR_MESSAGE);
				return false;
			}
			String studentID = memberPanel.studentIDFields[i].getText();
			studentID = studentID.trim();
			if (studentID.length() == 0) {
				JOptionPane
						.showMessageDialog(
								this,
								"<html><table cellpadding=\"5\"><tr><td>Student ID "
										+ (i + 1)
										+ " contains no text.</td></tr></table></html>",
								"Error",
								JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// Any non-digit fails, so "12 34" and "-5" are rejected. Leading and trailing spaces
			// were already trimmed away.
			if (Pattern.compile("\\D").matcher(studentID).find()) {
				JOptionPane
						.showMessageDialog(
								this,
								"<html><table cellpadding=\"5\"><tr><td>Student ID "
										+ (i + 1)
										+ " contains non-digit characters.</td></tr></table></html>",
								"Error",
								JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		return true;
	}

	/**
	 * Replaces all group members with the selected number of rows. The text is stored as typed,
	 * without the trimming checkGroup applies. Rows hidden beyond the group size are not stored,
	 * even if they hold text.
	 */
	public void updateGroup() {
		proj.clearGroupMembers();

		int numbAuthors = ((Integer) memberPanel.groupSizeModel
				.getSelectedItem()).intValue();
		for (int i = 0; i < numbAuthors; i++) {
			// Warning: Highly specific code
			String name = memberPanel.studentNameFields[i].getText();
			String netID = memberPanel.netIDFields[i].getText();
			String studentID = memberPanel.studentIDFields[i].getText();
			proj.addGroupMember(name, netID, studentID);
		}
	}

	class MemberEntryPanel extends JPanel {
		/** The max group size (which defines the number of forms to display) */
		private int maxGroupSize;

		/**
		 * TextBoxes for student names. Used to determine when to enable the
		 * next button.
		 */
		private JTextField[] studentNameFields;

		/**
		 * The Network ID fields. Used to determine when to enable the next
		 * button.
		 */
		private JTextField[] netIDFields;

		/**
		 * The Student ID fields. Used to determine when to enable the next
		 * button.
		 */
		private JTextField[] studentIDFields;

		/** The choices of group sizes. */
		private DefaultComboBoxModel groupSizeModel;

		/** The GroupPanel that is displaying this */
		private GroupPanel parent;

		public MemberEntryPanel(int maxGroupSize, GroupPanel parent) {
			// Ensures at least one row and one combo choice, so setSelectedIndex(maxGroupSize - 1)
			// below stays in range.
			if (maxGroupSize <= 0) {
				maxGroupSize = 1;
			}
			this.maxGroupSize = maxGroupSize;
			this.parent = parent;
			initComponents();
		}

		/**
		 * Builds the GUI, with one row of fields per possible group member.
		 */
		private void initComponents() {
			java.awt.GridBagConstraints gridBagConstraints;

			// NetBeans auto-generated code
			JPanel jPanel1 = new JPanel();
			JComboBox jComboBox1 = new JComboBox();
			JLabel jLabel1 = new JLabel();
			JPanel jPanel2 = new JPanel();
			JPanel jPanel4 = new JPanel();
			JPanel jPanel5 = new JPanel();
			JLabel jLabel4 = new JLabel();
			JLabel jLabel5 = new JLabel();
			JLabel jLabel6 = new JLabel();
			JSeparator jSeparator1 = new JSeparator();
			groupSizeModel = new DefaultComboBoxModel();

			setLayout(new java.awt.BorderLayout());

			jPanel1.setLayout(new java.awt.GridBagLayout());

			jPanel4.setLayout(new java.awt.BorderLayout());

			jLabel1.setText("Group Size:");
			gridBagConstraints = new java.awt.GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
			jPanel1.add(jLabel1, gridBagConstraints);

			jComboBox1.setModel(groupSizeModel);
			// The choices run from 1 to maxGroupSize, so a maximum of 3 gives 1, 2, 3. The
			// selected Integer is used directly as the number of rows to read.
			for (int i = 0; i < maxGroupSize; i++) {
				groupSizeModel.addElement(new Integer(i + 1));
			}
			// Defaults to the largest group, so every row starts visible. The selection is made
			// before the listener is attached, so changeGroupSize does not run during
			// construction.
			jComboBox1.setSelectedIndex(maxGroupSize - 1);
			jComboBox1.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					changeGroupSize(((Integer) groupSizeModel
							.getSelectedItem()).intValue());
				}
			});

			gridBagConstraints = new java.awt.GridBagConstraints();
			gridBagConstraints.gridx = 1;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
			jPanel1.add(jComboBox1, gridBagConstraints);

			jPanel4.add(jPanel1, java.awt.BorderLayout.CENTER);

			jPanel4.add(jSeparator1, java.awt.BorderLayout.SOUTH);

			add(jPanel4, java.awt.BorderLayout.NORTH);

			jPanel2.setLayout(new java.awt.BorderLayout());

			jPanel5.setLayout(new java.awt.GridBagLayout());

			gridBagConstraints = new java.awt.GridBagConstraints();
			gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
			gridBagConstraints.gridy = 0;
			jLabel4.setText("<html><b>Student Name</b></html>");
			gridBagConstraints.gridx = 0;
			jPanel5.add(jLabel4, gridBagConstraints);

			jLabel5.setText("<html><b>Net ID</b></html>");
			gridBagConstraints.gridx = 1;
			jPanel5.add(jLabel5, gridBagConstraints);

			jLabel6.setText("Student ID");
			gridBagConstraints.gridx = 2;
			jPanel5.add(jLabel6, gridBagConstraints);

			// Warning: Highly Specific Code
			studentNameFields = new JTextField[maxGroupSize];
			netIDFields = new JTextField[maxGroupSize];
			studentIDFields = new JTextField[maxGroupSize];

			for (int i = 0; i < maxGroupSize; i++) {
				studentNameFields[i] = new JTextField();
				netIDFields[i] = new JTextField();
				studentIDFields[i] = new JTextField();

				// Grid row 0 holds the column headings, so member i sits on row i + 1.
				gridBagConstraints.gridy = i + 1;

				studentNameFields[i].setColumns(15);
				netIDFields[i].setColumns(7);
				studentIDFields[i].setColumns(10);

				gridBagConstraints.gridx = 0;
				jPanel5.add(studentNameFields[i], gridBagConstraints);

				gridBagConstraints.gridx = 1;
				jPanel5.add(netIDFields[i], gridBagConstraints);

				gridBagConstraints.gridx = 2;
				jPanel5.add(studentIDFields[i], gridBagConstraints);

				// Caret updates fire on each edit, so the Next button follows the fields as the
				// user types.
				CaretListener nextButtonListener = new CaretListener() {
					public void caretUpdate(CaretEvent e) {
						updateNextButton();
					}
				};

				studentNameFields[i].addCaretListener(nextButtonListener);
				netIDFields[i].addCaretListener(nextButtonListener);
				studentIDFields[i].addCaretListener(nextButtonListener);
			}

			jPanel2.add(jPanel5, java.awt.BorderLayout.NORTH);

			add(jPanel2, java.awt.BorderLayout.CENTER);
		}

		/**
		 * Changes the group size when the user selects a different group size
		 * from the combo box.
		 * 
		 * @param authors
		 *            The number of authors enetered from the combo box.
		 */
		private void changeGroupSize(int authors) {
			// Rows past the chosen size are hidden, not cleared. Their text stays and reappears if
			// the size is raised again.
			for (int i = 0; i < maxGroupSize; i++) {
				boolean visible = i < authors;
				studentNameFields[i].setVisible(visible);
				netIDFields[i].setVisible(visible);
				studentIDFields[i].setVisible(visible);
			}
			updateNextButton();
		}

		/**
		 * Checks to see if the next button should be enabled.
		 */
		private void updateNextButton() {
			// Warning: highly specific code

			for (int i = 0; i < ((Integer) (Integer) groupSizeModel
					.getSelectedItem()).intValue(); i++) {
				// Only empty text blocks Next here. Whitespace-only entries and the format rules
				// are caught later by checkGroup.
				if (studentNameFields[i].getText().length() == 0
								|| netIDFields[i].getText().length() == 0
								|| studentIDFields[i].getText().length() == 0) {
					// Back stays enabled in both outcomes.
					parent.setButtons(true, false);
					return;
				}
			}
			parent.setButtons(true, true);
			return;
		}
	}
}
