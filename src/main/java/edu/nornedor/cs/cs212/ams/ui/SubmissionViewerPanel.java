package edu.nornedor.cs.cs212.ams.ui;

import edu.nornedor.cs.cs212.ams.io.Submission;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;

/**
 * 
 * Panel with controls for viewing the contents of a submission.
 * Elements of the interface will automatically update once a new
 * submission is loaded with the loadSubmission() interface.
 * 
 */
@SuppressWarnings("serial")
public class SubmissionViewerPanel extends javax.swing.JPanel {
    /**
     * Stays null until loadSubmission gets a non-null submission; updateTree and populateFileArea
     * read it without a null check.
     */
    Submission s;

    /** Creates new form SubmissionViewerPanel */
    public SubmissionViewerPanel() {
        initComponents();
        // With single selection, updateFileArea's count check only rejects an empty selection.
        treeSelection.setSelectionMode(DefaultTreeSelectionModel.SINGLE_TREE_SELECTION);
        fileTree.setSelectionModel(treeSelection);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {
        JPanel jPanel1 = new JPanel();
        JSplitPane jSplitPane1 = new JSplitPane();
        JPanel jPanel2 = new JPanel();
        JScrollPane jScrollPane1 = new JScrollPane();
        fileTree = new JTree(new DefaultMutableTreeNode("No submission"));
        JLabel jLabel1 = new JLabel();
        JPanel jPanel3 = new JPanel();
        JScrollPane jScrollPane2 = new JScrollPane();
        fileArea = new JTextArea();
        JLabel jLabel2 = new JLabel();

        setLayout(new BorderLayout());

        jPanel1.setLayout(new BorderLayout());

        jPanel1.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jSplitPane1.setDividerLocation(225);
        jPanel2.setLayout(new BorderLayout());

        // This model replaces the one built with the tree; updateTree keeps it and swaps only its
        // root.
        fileTree.setModel(treeModel = new DefaultTreeModel(new DefaultMutableTreeNode("No Submission")));
        // The hidden root carries the submission name, which populateFileArea skips as path[0].
        fileTree.setRootVisible(false);
        fileTree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent evt) {
                fileTreeValueChanged(evt);
            }
        });

        jScrollPane1.setViewportView(fileTree);

        jPanel2.add(jScrollPane1, BorderLayout.CENTER);

        jLabel1.setText("Submission Files:");
        jLabel1.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jPanel2.add(jLabel1, BorderLayout.NORTH);

        jSplitPane1.setLeftComponent(jPanel2);

        jPanel3.setLayout(new BorderLayout());

        fileArea.setColumns(10);
        fileArea.setEditable(false);
        fileArea.setRows(10);
        fileArea.setTabSize(4);
        jScrollPane2.setViewportView(fileArea);

        jPanel3.add(jScrollPane2, BorderLayout.CENTER);

        jLabel2.setText("File Contents:");
        jLabel2.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jPanel3.add(jLabel2, BorderLayout.NORTH);

        jSplitPane1.setRightComponent(jPanel3);

        jPanel1.add(jSplitPane1, BorderLayout.CENTER);

        add(jPanel1, BorderLayout.CENTER);

    }// </editor-fold>

    private void fileTreeValueChanged(TreeSelectionEvent evt) {
        updateFileArea();
    }


    // Variables declaration
    private javax.swing.JTextArea fileArea;
    private javax.swing.JTree fileTree;

    DefaultTreeModel treeModel;
    DefaultTreeSelectionModel treeSelection = new DefaultTreeSelectionModel();
    // End of variables declaration

    /**
     * 
     * Load a new submission for display in this panel
     * 
     * @param s
     */
    public void loadSubmission(Submission s) {
        if (s == null)
            return;

        this.s = s;
        fileArea.setText("");
        updateTree();
    }

    /**
     * 
     * Update the contents of the text area with the file descrbed by
     * the path of the selected tree node. The selection may refer to
     * a non-leaf, in which case fileArea will be set to empty. If
     * more than one tree node is selected, set fileArea to empty. 
     */
    private void updateFileArea() {

        // Zero nodes are selected when the user clears the selection or the tree is rebuilt.
        if (treeSelection.getSelectionCount() != 1) {
            fileArea.setText("");
            return;
        }

        populateFileArea(treeSelection.getSelectionPath().getPath());
    }


    /**
     * 
     * Populate the file area text with the item described by path.
     * If the path names "README", put the submission description
     * into the text area, otherwise put the contents of the file
     * into the text area.
     * 
     * @param path
     */
    private void populateFileArea(Object[] path) {
        String file = "";
        if (path.length < 1) {
            fileArea.setText("");
            return;
        }
        else {

            // Convert the path to filename
            // Start at 1, as path[0] is the name of the submission,
            // not a directory
            for (int i = 1; i < path.length; i++) {
                // Rejoins the components that updateTree split on "/", e.g. [name, "src",
                // "Main.java"] gives "src/Main.java".
                file += path[i].toString();
                if (i != path.length - 1) {
                    file += "/";
                }
            }
        }

        String text = null;
        // Only a top-level entry can match, since deeper paths contain a slash.
        if (file.equals("README")) {
            text = s.getReadme();
        }
        else {
            // Put the contents of the file into the text area
            byte[] contents = s.getFileContents(file);
            // Directory nodes have no contents here, so selecting one empties the area.
            if (contents == null) {
                fileArea.setText("");
                return;
            }
            // Bytes are decoded with the platform default charset.
            text = new String(contents);
        }

        fileArea.setText(text);
        // Scrolls back to the start of the newly shown text.
        fileArea.setCaretPosition(0);
    }


    /* 
     * populate the file tree with the file names of the submission.
     * If the submission has a readme, also adds a "README" entry
     * and selects it.
     */
    private void updateTree() {
        // Sorting here orders the siblings in each directory, because addToTree appends children
        // in arrival order. README was added first, so it stays above them.
        String[] fileNames = s.getFileNames().toArray(new String[s.getFileNames().size()]);

        Arrays.sort(fileNames);

        // Remove old tree and replace with new
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(s.getName());
        if (s.getReadme() != null) {
            root.add(new DefaultMutableTreeNode("README"));
        }

        for (int i = 0; i < fileNames.length; i++) {
            // Copied into an ArrayList because addToTree removes elements, which the fixed-size
            // Arrays.asList list would not allow. For example, "src/a/B.java" becomes [src, a,
            // B.java].
            addToTree(root,
                    new ArrayList<String>(Arrays.asList(fileNames[i].split("/"))));
        }

        treeModel.setRoot(root);

        if (s.getReadme() != null) {
            // Must follow setRoot. With the root hidden, row 0 is the README added first, and the
            // selection event shows the description.
            fileTree.setSelectionInterval(0, 0);
        }
    }

    /**
     * 
     * Recursivley add a new item (specified by filename) to the
     * directory tree of the specified DefaultMutableTreeNode node.
     * 
     * @param node - node to directory add new filename to.
     * @param filename - filename, separated by component into a list
     *                   of strings.
     */
    private void addToTree(DefaultMutableTreeNode node, ArrayList<String> filename) {
        String name;
        // All components have been consumed, so the last node made is the file's leaf.
        if (filename.size() == 0) {
            return;
        }
        // get the first item in the filename path
        name = filename.remove(0);

        // see if DMTN node has a child with that name
        DefaultMutableTreeNode child = null;
        // Reusing an existing child by name merges shared prefixes, so "src/A.java" and
        // "src/B.java" hang under one "src" node.
        for (int i = 0; i < node.getChildCount(); i++) {
            DefaultMutableTreeNode curChild = (DefaultMutableTreeNode) node.getChildAt(i);
            if (curChild.toString().equals(name)) {
                child = curChild;
                break;
            }
        }

        if (child != null) {
            addToTree(child, filename);
        }
        else {
            DefaultMutableTreeNode me = new DefaultMutableTreeNode(name);
            node.add(me);
            addToTree(me, filename);
        }
    }
}
