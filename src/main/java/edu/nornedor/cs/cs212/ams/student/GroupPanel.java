/*
 * Collects a name, Net ID and student ID for each of one to a maximum number of authors. A nested
 * MemberEntryPanel holds one row of three text fields per possible member and a combo box that
 * chooses how many rows are visible. It enables the wizard's Next button only while every visible
 * field has text. checkGroup validates the visible rows in order and reports the first problem in
 * a dialog. updateGroup replaces the submission's members with the visible rows' text. The inner
 * panel reaches the wizard through GroupPanel.setButtons, and GroupPanel reads the inner panel's
 * private arrays and combo model directly.
 */
package edu.nornedor.cs.cs212.ams.student;

import edu.nornedor.cs.cs212.ams.io.Submission;
import edu.nornedor.cs.cs212.ams.ui.JWizard;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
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
 * Group Information Panel for Student Wizard
 * Creates fields for entering group info
 */
public class GroupPanel extends JPanel implements JWizard.WizardPanel {
    
    /**
     * Read by initComponents for the maximum author count, so the constructor assigns it before
     * building the components.
     */
    private Submission proj;
    /**
     * Wizard whose buttons are relabelled here and enabled through setButtons.
     */
    private JWizard parent;
    // variables for GUI
    private MemberEntryPanel memberPanel;
    /**
     * The same object as memberPanel, held as a JPanel; the constructor casts it after
     * initComponents creates it.
     */
    private JPanel memberPanelAuto;
    
    /**
     * Constructor
     * @param proj the submission being prepared
     * @param parent the wizard containing this panel
     */
    public GroupPanel(Submission proj, JWizard parent) {
        this.proj = proj;
        this.parent = parent;

        initComponents();

        // Must come after initComponents, which creates the object being cast.
        memberPanel = (MemberEntryPanel) memberPanelAuto;
    }
    
    /*
     * Initialize GUI components
     */
    private void initComponents() {
        JLabel instructionLabel = new JLabel();
        // The submission's maximum author count sets the number of rows; a count of zero or less
        // becomes one row in MemberEntryPanel.
        memberPanelAuto = new MemberEntryPanel(proj.getMaxAuthors(), this);

        setLayout(new BorderLayout());

        instructionLabel
                .setText("<html><table cellpadding=\"5\"><tr><td>Please select the number of " +
                		"people in your "
                        + "group<br>"
                        + "and enter their information. You must enter at least one " +
                        		"person.</td></tr></table></html>");
        add(instructionLabel, BorderLayout.NORTH);

        add(memberPanelAuto, BorderLayout.CENTER);

    }

    public void displayAction() {
        parent.setButtonText(JWizard.Button.NEXT, "Next ->", KeyEvent.VK_N);
        parent.setButtonText(JWizard.Button.BACK, "<- Back", KeyEvent.VK_B);

        // Next is recomputed from the current field contents each time the step is shown, so
        // returning here with filled fields leaves Next enabled.
        memberPanel.updateNextButton();
    }

    public void addAction() {
        // don't need to do anything
    }
    
    /**
     * Enables/Disables the "Next" and "Back" buttons in the parent wizard.
     * @param back Enable/Disable "Back" button
     * @param next Enable/Disable "Next" button
     */
    private void setButtons(boolean back, boolean next) {
        // Called by MemberEntryPanel.updateNextButton, which always passes true for Back.
        parent.enableButton(JWizard.Button.NEXT, next);
        parent.enableButton(JWizard.Button.BACK, back);
    }

    /**
     * Called by the parent to determine if information in the panel is valid
     * Used for input checking before continuing
     * @return true if group information is OK, false otherwise
     */
    public boolean checkGroup() {
        // check data
        int numbMembers = ((Integer) memberPanel.groupSizeModel
                .getSelectedItem()).intValue();
        // Only the first numbMembers rows are checked; rows hidden by a smaller group size are
        // ignored even if they still hold text.
        for (int i = 0; i < numbMembers; i++) {
            
            // verify Student Name
            String name = memberPanel.studentNameFields[i].getText();
            // Text is trimmed before the check, so a name of only spaces fails here even though
            // updateNextButton, which does not trim, enabled Next for it.
            name = name.trim();
            if (name.length() == 0) {
                JOptionPane.showMessageDialog(this,
                        "<html><table cellpadding=\"5\"><tr><td>Student Name " + (i + 1)
                                + " contains no text.</td></tr></table></html>", "Error",
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            
            // verify Net ID
            String netID = memberPanel.netIDFields[i].getText();
            netID = netID.trim();
            if (netID.length() == 0) {
                JOptionPane.showMessageDialog(this,
                        "<html><table cellpadding=\"5\"><tr><td>Net ID " + (i + 1)
                                + " contains no text.</td></tr></table></html>", "Error",
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            
            // Requires one or more lowercase ASCII letters followed by one or more digits and
            // nothing else: "abc123" passes, while "ABC123", "abc" and "ab1c2" fail.
            if (!Pattern.matches("^[a-z]+[0-9]+$", netID)) {
                JOptionPane.showMessageDialog(this,
                        "<html><table cellpadding=\"5\"><tr><td>Net ID " + (i + 1)
                                + " must have at least one letter followed by at "
                                + "least one digit.</td></tr></table></html>",
                        "Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            
            // verify StudentID
            String studentID = memberPanel.studentIDFields[i].getText();
            studentID = studentID.trim();
            if (studentID.length() == 0) {
                JOptionPane.showMessageDialog(this,
                        "<html><table cellpadding=\"5\"><tr><td>Student ID " + (i + 1)
                                + " contains no text.</td></tr></table></html>", "Error",
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // Without the UNICODE_CHARACTER_CLASS flag, \d matches only 0-9, so "0042" passes and
            // "12a" fails.
            if (!Pattern.matches("\\d+", studentID)) {
                JOptionPane.showMessageDialog(this,
                        "<html><table cellpadding=\"5\"><tr><td>Student ID " + (i + 1)
                                + " contains non-digit characters.</td></tr></table></html>",
                        "Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }

        }
        // True only when every visible row passed all five checks.
        return true;
    }

    /**
     * Called by the parent to update the group members of the submission
     */
    public void updateGroup() {
        // update data
        proj.clearGroupMembers();
        // The members were cleared just above, so repeated calls replace the list rather than
        // append to it; the visible row count comes from the combo model.
        int numbAuthors = ((Integer) memberPanel.groupSizeModel
                .getSelectedItem()).intValue();
        for (int i = 0; i < numbAuthors; i++) {
            // Stores the text as typed, untrimmed, unlike the trimmed copies that checkGroup
            // validated.
            String name = memberPanel.studentNameFields[i].getText();
            String netID = memberPanel.netIDFields[i].getText();
            String studentID = memberPanel.studentIDFields[i].getText();

            // Members are added in row order, top row first.
            proj.addGroupMember(name, netID, studentID);
        }
    }
    
    /*
     * Panel for entering information about group members
     */
    class MemberEntryPanel extends JPanel {

        /**
         * Number of rows built and the largest selectable group size; always at least 1.
         */
        private int maxGroupSize;
        /**
         * Together with the next two arrays, index i holds the three fields of row i; each has
         * length maxGroupSize.
         */
        private JTextField[] studentNameFields;
        private JTextField[] netIDFields;
        private JTextField[] studentIDFields;
        /**
         * Holds Integers 1..maxGroupSize; its selected item is the visible row count read by
         * checkGroup, updateGroup and updateNextButton.
         */
        private DefaultComboBoxModel groupSizeModel;
        /**
         * The enclosing GroupPanel, not the wizard; used only to call setButtons.
         */
        private GroupPanel parent;

        public MemberEntryPanel(int maxGroupSize, GroupPanel parent) {
            // A zero or negative maximum is raised to 1, so the combo box and field arrays are
            // never empty.
            if (maxGroupSize <= 0)
                maxGroupSize = 1;
            this.maxGroupSize = maxGroupSize;
            this.parent = parent;
            initComponents();

        }

        /*
         * Initialize GUI components
         */
        private void initComponents() {
            JPanel groupSizePanel = new JPanel();
            JComboBox groupSizeBox = new JComboBox();
            JLabel groupSizeLabel = new JLabel();
            JPanel fieldsPanel = new JPanel();
            JPanel gridPanel = new JPanel();
            JPanel headerPanel = new JPanel();
            JLabel nameLabel = new JLabel();
            JLabel netIDLabel = new JLabel();
            JLabel studentIDLabel = new JLabel();
            JSeparator separator = new JSeparator();

            groupSizeModel = new DefaultComboBoxModel();

            setLayout(new BorderLayout());

            groupSizePanel.setLayout(new GridBagLayout());

            headerPanel.setLayout(new BorderLayout());

            groupSizeLabel.setText("Group Size:");
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.insets = new Insets(5, 5, 5, 5);
            groupSizePanel.add(groupSizeLabel, gridBagConstraints);

            groupSizeBox.setModel(groupSizeModel);
            for (int i = 0; i < maxGroupSize; i++) {
                groupSizeModel.addElement(new Integer(i + 1));
            }
            // Defaults to the largest group size, so every row starts visible; the listener is
            // attached only afterwards, so this selection does not call changeGroupSize before the
            // field arrays exist.
            groupSizeBox.setSelectedIndex(maxGroupSize - 1);
            groupSizeBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Each new selection hides or shows rows and re-evaluates Next.
                    changeGroupSize(((Integer) groupSizeModel
                            .getSelectedItem()).intValue());
                }
            });
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.insets = new Insets(5, 5, 5, 5);
            groupSizePanel.add(groupSizeBox, gridBagConstraints);

            headerPanel.add(groupSizePanel, BorderLayout.CENTER);

            headerPanel.add(separator, BorderLayout.SOUTH);

            add(headerPanel, BorderLayout.NORTH);

            fieldsPanel.setLayout(new BorderLayout());

            gridPanel.setLayout(new GridBagLayout());

            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.insets = new Insets(5, 5, 5, 5);

            gridBagConstraints.gridy = 0;

            nameLabel.setText("<html><b>Student Name</b></html>");
            gridBagConstraints.gridx = 0;
            gridPanel.add(nameLabel, gridBagConstraints);

            netIDLabel.setText("<html><b>Net ID</b></html>");
            gridBagConstraints.gridx = 1;
            gridPanel.add(netIDLabel, gridBagConstraints);

            studentIDLabel.setText("Student ID");
            gridBagConstraints.gridx = 2;
            gridPanel.add(studentIDLabel, gridBagConstraints);

            studentNameFields = new JTextField[maxGroupSize];
            netIDFields = new JTextField[maxGroupSize];
            studentIDFields = new JTextField[maxGroupSize];
            for (int i = 0; i < maxGroupSize; i++) {
                studentNameFields[i] = new JTextField();
                netIDFields[i] = new JTextField();
                studentIDFields[i] = new JTextField();

                // Grid row 0 holds the headers, so member i is placed on grid row i + 1.
                gridBagConstraints.gridy = i + 1;

                studentNameFields[i].setColumns(15);
                netIDFields[i].setColumns(7);
                studentIDFields[i].setColumns(10);

                gridBagConstraints.gridx = 0;
                gridPanel.add(studentNameFields[i], gridBagConstraints);
                gridBagConstraints.gridx = 1;
                gridPanel.add(netIDFields[i], gridBagConstraints);
                gridBagConstraints.gridx = 2;
                gridPanel.add(studentIDFields[i], gridBagConstraints);

                // update next button based on input all the fields
                CaretListener nextButtonListener = new CaretListener() {
                    public void caretUpdate(CaretEvent e) {
                        updateNextButton();
                    }
                };
                studentNameFields[i].addCaretListener(nextButtonListener);
                netIDFields[i].addCaretListener(nextButtonListener);
                studentIDFields[i].addCaretListener(nextButtonListener);

            }

            fieldsPanel.add(gridPanel, BorderLayout.NORTH);

            add(fieldsPanel, BorderLayout.CENTER);
        }

        /*
         * Change the size of the group and display only the fields for that many members
         */
        private void changeGroupSize(int authors) {
            // Rows beyond the count are hidden, not cleared, so their text reappears if the size
            // is raised again; for example, choosing 2 of 3 hides row index 2 only.
            for (int i = 0; i < maxGroupSize; i++) {
                boolean visible = i < authors;
                studentNameFields[i].setVisible(visible);
                netIDFields[i].setVisible(visible);
                studentIDFields[i].setVisible(visible);
            }
            // need to update when number of fields changes
            updateNextButton();
        }
        
        /*
         * Enable the next button if there is text in every field
         */
        private void updateNextButton() {
            // Scans the visible rows and disables Next at the first empty field: with size 2 and
            // an empty Net ID in the second row, Next is disabled. The check uses the untrimmed
            // length, so spaces count as text.
            for (int i = 0; i < ((Integer) groupSizeModel.getSelectedItem())
                    .intValue(); i++) {
                if (studentNameFields[i].getText().length() == 0
                        || netIDFields[i].getText().length() == 0
                        || studentIDFields[i].getText().length() == 0) {
                    parent.setButtons(true, false);
                    return;
                }
            }
            // Every visible field is non-empty, so both buttons are enabled.
            parent.setButtons(true, true);
        }
    }
}
