/*
 * Builds the Swing window that drives the arena: a GL canvas showing a SimpleArena, a button that
 * starts and stops robot motion, a button that adds robots, a list of object kinds, three input
 * fields and a status label. initComponents creates the arena and its MainEventHandler and starts
 * the UpdateThread, which then steps and redraws the canvas in its own loop. The listeners change
 * the arena from the Swing event thread, and the add listener takes the handler's lock so that
 * placement never overlaps a draw or an update. The status label shows prompts, results and
 * errors.
 */
package edu.nornedor.cs.cs100r.robotArena;

import edu.nornedor.cs.cs100r.robotArena.arena.SimpleArena;
import edu.nornedor.cs.cs100r.robotArena.robot.Robot;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.media.opengl.GLCanvas;
import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.vecmath.Vector3d;

public class EnterTheArena {

  private static final long serialVersionUID = 1L;
  private GLCanvas canvas1;
  private SimpleArena myArena;
  private JButton runStopButton;
  private JButton addArenaObjectButton;
  private JList jList1;
  private JScrollPane jScrollPane1;
  private JTextField jTextField1,jTextField2,jTextField3;
  private JLabel label_status;

  private final String STATUS_IDLE = "Welcome to the CS 100R Arena.";
  private final String STATUS_BAD_PLACE = "Sorry, that failed. \nPlease try different values.";
  private final String STATUS_GOOD_PLACE = "Congratulations, succesful robot placement.";
  private final String STATUS_ROOMBAS_ONLY= "Sorry, only adding Roombas is currently supported.";

  /**
   * The run/stop button's own text is its state: the listener compares the text with these two
   * labels, so they must stay distinct and match what setText writes.
   */
  private final String ROBOTS_PONG = "Pong Robots, Go!";
  private final String ROBOTS_FREEZE = "Stop Robots!";

  /**
   * These labels fill jList1 and are also compared with its selection in both listeners, so one
   * constant keeps the list and the checks in agreement.
   */
  private final String LIST_ROOMBA = "Roomba";
  private final String LIST_BOX = "Box";
  private final String LIST_TAPE = "Tape";


  /**
   * Main launcher for this application.
   * 
   * @param args
   *          Command line arguments are ignored.
   */
  public static void main(String[] args) {

    // Building the frame inside invokeLater keeps all Swing construction on the event dispatch
    // thread.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
       new EnterTheArena().createAndShowGUI();
      }
    });
  }

  private void createAndShowGUI() {
	    JFrame frame = initComponents();
	    frame.pack();
	    frame.setVisible(true);
	 
  }

  
  

  private JFrame initComponents() {

    // Frame
	JFrame frame = new JFrame("CS 100R Robot Arena");
    // Closing the window ends the process, which also stops the endless UpdateThread loop.
    frame.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
    
    //main JPanel, wrapper for entire UI
    JPanel all = new JPanel(new BorderLayout());
    all.setPreferredSize(new Dimension(740,740));
    
    
    //pong robots, go button
    runStopButton = new JButton(ROBOTS_PONG);
    addArenaObjectButton = new JButton("Add New Arena Object");
    jScrollPane1 = new JScrollPane();
    jList1 = new JList();
    jTextField1 = new JTextField();
    jTextField2 = new JTextField();
    jTextField3 = new JTextField();

    // Canvas
    canvas1 = new GLCanvas();
    // Buffers are not swapped automatically because UpdateThread calls display and then
    // swapBuffers itself on each frame.
    canvas1.setAutoSwapBufferMode(false);
    // EventListener (main component of this example)
    myArena = new SimpleArena();
    
    // The handler registers itself with the canvas for GL, key and mouse events, so no further
    // wiring is needed here.
    MainEventHandler mainEventHandler = new MainEventHandler(myArena, canvas1);

    // Start update thread
    UpdateThread updater = new UpdateThread(mainEventHandler);
    // The thread starts before the frame is packed and shown, so arena updates and redraw calls
    // begin while the window is still being built.
    updater.start();

    jList1.setModel(new javax.swing.AbstractListModel() {
      String[] strings = { LIST_ROOMBA,LIST_BOX,LIST_TAPE};
      private static final long serialVersionUID = 2L;

      public int getSize() {
        return strings.length;
      }

      public Object getElementAt(int i) {
        return strings[i];
      }
    });

    //Initialize jScrollPane1
    jScrollPane1.setViewportView(jList1);

    //Initialize text boxes
    jTextField1.setText("blank 1");
    // None of the initial texts parse as numbers, so pressing Add with Roomba selected before
    // editing them reports a bad placement.
    jTextField2.setText("blank 2");
    jTextField3.setText("blank 3");

    label_status = new JLabel(STATUS_IDLE);
    label_status.setFont(new Font("Arial", Font.BOLD, 20));

    runStopButton.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e){
    	  // The status is reset first, so an earlier success or error message does not linger
    	  // after a toggle.
    	  label_status.setText(STATUS_IDLE);
        
        if (runStopButton.getText().equals(ROBOTS_PONG)) {
          myArena.setPong(true);
          // Pong mode is switched on and every robot currently in the arena is unfrozen; the label
          // then flips so the next click takes the freeze branch.
          for(int i=0; i < myArena.getNumRobots(); i++) myArena.getRobotAt(i).unfreeze();   
          runStopButton.setText(ROBOTS_FREEZE);
          return;
        }

        if (runStopButton.getText().equals(ROBOTS_FREEZE)) {
          myArena.setPong(false);
          for(int i=0; i < myArena.getNumRobots(); i++) myArena.getRobotAt(i).freeze();          
          runStopButton.setText(ROBOTS_PONG);
          return;
        }

      }//end actionPerformed (runStopButton)
    });

    addArenaObjectButton.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {

        //TODO: place object depending on selected button in jList1 (Roomba, Tape, etc)
    	  try {
    		//poor man's case statement
    		if (!LIST_ROOMBA.equals(jList1.getSelectedValue())) {
    			label_status.setText(STATUS_ROOMBAS_ONLY);
    			return;
    		}
    		//assume roomba selection
            double theX = Double.parseDouble(jTextField1.getText());
            double theY = Double.parseDouble(jTextField2.getText());
            double theR = Double.parseDouble(jTextField3.getText());

            // Out-of-range coordinates reuse NumberFormatException so they share the parse-failure
            // path; only x and the second field within [0.05, 0.95] pass, so x = 0.97 shows the
            // bad-placement message. Rotation is not range-checked.
            if ((theX < 0.05) || (theX > 0.95) || (theY < 0.05) || (theY > 0.95)) {
              throw new NumberFormatException();
            }

            // The second field becomes z, with y fixed at 0, matching the x-z floor used
            // elsewhere.
            // The handler's lock keeps UpdateThread from drawing the arena while it changes.
            synchronized (mainEventHandler) {
            if(  myArena.add(new Robot(myArena, new Vector3d(theX, 0, theY), theR,0,0,true))  ){ // true when addition is successful
              label_status.setText(STATUS_GOOD_PLACE);
            }
            else{
              // When add returns false, the user sees the same message as for bad input.
              label_status.setText(STATUS_BAD_PLACE);
            }
            }
          } 
	      catch (NumberFormatException ne) {
	        label_status.setText(STATUS_BAD_PLACE);
	      }     
        }//end actionPerformed
    });
    
    
    //fires when new selection is made in jList1
    jList1.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
      public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
        // Events fired while the selection is still changing are skipped, so the prompts update
        // once per final choice.
        if (evt.getValueIsAdjusting()) {
          return;
        }
        if (LIST_ROOMBA.equals(jList1.getSelectedValue())) {
          label_status.setText("Please Specifiy the coordinates of the center of the Roomba.");
          // The fields are overwritten with prompts that are not numbers, so the user must replace
          // them before Add can succeed.
          jTextField1.setText("x in [0.1,0.9]");
          jTextField2.setText("y in [0.1,0.9]");
          jTextField3.setText("rotation");
        }
        else if (LIST_BOX.equals(jList1.getSelectedValue())) {
            label_status.setText("Please Specifiy the coordinates of the top left and \nbottom right corners of the box.");
            jTextField1.setText("x1 (1 space) x2");
            jTextField2.setText("y1 (1 space) y2");
            jTextField3.setText("rotation");
        }
        else if (LIST_TAPE.equals(jList1.getSelectedValue())) {
            label_status.setText("Please Specifiy the coordinates of the top left and \nbottom right corners of the tape.");
            jTextField1.setText("x1 (1 space) x2");
            jTextField2.setText("y1 (1 space) y2");
            jTextField3.setText("rotation");
        } else {
          // Any selection other than the three known labels throws here, on the event thread.
          throw new RuntimeException("Invalid Arena Object.");
        }
      }
    });

    /*
     *  Begin positioning extravaganza
     */
    frame.setLayout(new BorderLayout());

    //top area
    JPanel top = new JPanel(new BorderLayout());
    // The 500-pixel canvas sits west in the top panel and a 200-pixel control column sits east;
    // within that column the two buttons stack above a row holding the list and the three fields.
    top.setPreferredSize(new Dimension(700, 500));
    
    //modify arena canvas
   	canvas1.setPreferredSize(new Dimension( 500,500));      
    top.add(canvas1, BorderLayout.WEST);
      	
    //top right area
    JPanel topRight = new JPanel(new BorderLayout());
    topRight.setPreferredSize(new Dimension(200, 500 ));

    //run/stop button
    runStopButton.setPreferredSize(new Dimension(100, 50));
    topRight.add(runStopButton, BorderLayout.NORTH);
    
    //add arena object button
    addArenaObjectButton.setPreferredSize(new Dimension(100, 50));
    topRight.add(addArenaObjectButton, BorderLayout.CENTER);

    //scrollpane for jList1
    JPanel topRightBottomLeft = new JPanel(new BorderLayout());
    topRightBottomLeft.setPreferredSize(new Dimension(90, 400));
    jScrollPane1.setPreferredSize(new Dimension(90, 400));
    topRightBottomLeft.add(jScrollPane1);
    
    //jList and text boxes go here
    JPanel topRightBottom = new JPanel(new BorderLayout());
    topRightBottom.setPreferredSize(new Dimension(180, 400));
    
    //modify jList1
    topRightBottom.add(topRightBottomLeft,BorderLayout.WEST);
    
    //text boxes
    JPanel topRightBottomRight = new JPanel(new GridLayout(3,1));
    topRightBottomRight.setPreferredSize(new Dimension(90, 400));
    jTextField1.setPreferredSize(new Dimension(90,30));
    jTextField2.setPreferredSize(new Dimension(90,30));
    jTextField3.setPreferredSize(new Dimension(90,30));
    topRightBottomRight.add(jTextField1);
    topRightBottomRight.add(jTextField2);
    topRightBottomRight.add(jTextField3);
    
    topRightBottom.add(topRightBottomRight, BorderLayout.EAST);
    topRight.add(topRightBottom, BorderLayout.SOUTH);
    // The left inset separates the control column from the canvas.
    topRight.setBorder(new EmptyBorder(0,20,0,0));

    top.add(topRight, BorderLayout.EAST);
    all.add(top, BorderLayout.NORTH);
    
    JPanel bottom = new JPanel(new BorderLayout());
    bottom.setPreferredSize(new Dimension(700, 200));
    label_status.setPreferredSize(new Dimension(400,100));
    bottom.add(label_status, BorderLayout.CENTER);
    all.add(bottom, BorderLayout.SOUTH);
    all.setBorder(new EmptyBorder(20,20,20,20));

    frame.add(all);
    // The frame cannot be resized, so the preferred sizes set above fix the final layout after
    // pack.
    frame.setResizable(false);
    return frame;
  }//end initComponents
  /**
   * doClick runs the same listener as a user click, toggling between the pong and freeze states.
   */
  public void clickRunStopButton(){
	  runStopButton.doClick();
  }
}
