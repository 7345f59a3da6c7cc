package edu.nornedor.cs.cs212.ams.ui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Implements a very simple wizard with buttons back, next, and cancel
 * and with no other titles or descriptions.
 * <p>
 * <b>Use it like this:</b>
 * <ul>
 *   <li> Create an instance of it.  Provide a parent listener which receives notifications
 *   when I need to close the window.
 *   <li> Add panels.  Each panel implements interface {@link WizardPanel}.
 *   <li> Create the frame or dialog for the wizard using <code>showInFrame</code> or <code>showInDialog</code>
 *   <li> Call <code>showPanel()</code> to show whichever panel you want.  The back and next
 *           listeners registered for that panel replace any previous ones.
 *   <li> That's it!
 * </ul>
 */
public class JWizard extends JPanel
{
  /**
   * Used by getButton to pick the matching JButton.
   */
  public enum Button { BACK, NEXT, CANCEL };

  private Frame parent;
  private CardLayout panelLayout = new CardLayout();
  /**
   * These three tables share the panel name as their key, and the same name is the CardLayout card
   * name.
   */
  private Hashtable<String,WizardPanel> panels = new Hashtable<String,WizardPanel>();
  private Hashtable<String,ActionListener> nextActions = new Hashtable<String,ActionListener>();
  private Hashtable<String,ActionListener> backActions = new Hashtable<String,ActionListener>();
  private WizardParent parentListener;
  /**
   * Null until showInFrame or showInDialog is called; once set it is never replaced, so the wizard
   * lives in at most one window.
   */
  private Container curWindow = null;
  
  // Components
  private JButton backButton;
  private JButton cancelButton;
  private JPanel contentPanel;
  private JButton nextButton;

  /** Creates a new instance of generic JWizard */
  public JWizard(WizardParent parentListener)
  {
    this.parentListener = parentListener;
    initComponents();
    // Must follow initComponents, which creates contentPanel.
    contentPanel.setLayout(panelLayout);
  }

  /**
   * Initialize components
   */
  private void initComponents()
  {
    JPanel southPanel = new JPanel();
    JPanel buttonPanel = new JPanel();
    backButton = new JButton();
    nextButton = new JButton();
    cancelButton = new JButton();
    contentPanel = new JPanel();

    setLayout(new BorderLayout());
    southPanel.setLayout(new BorderLayout());
    backButton.setMnemonic('B');
    backButton.setText("<- Back");
    buttonPanel.add(backButton);

    nextButton.setMnemonic('N');
    nextButton.setText("Next ->");
    buttonPanel.add(nextButton);

    cancelButton.setMnemonic('C');
    cancelButton.setText("Cancel");
    // Only Cancel gets a permanent listener; Back and Next listeners are swapped for each panel in
    // showPanel.
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        cancelButtonClicked(evt);
      }
    });

    buttonPanel.add(cancelButton);
    southPanel.add(buttonPanel,BorderLayout.EAST);
    add(southPanel,BorderLayout.SOUTH);
    add(contentPanel,BorderLayout.CENTER);
  }

  /*
   * If cancel is clicked, tell the parent
   */
  private void cancelButtonClicked(ActionEvent evt)
  {
    // Cancel does not close anything itself; the parent decides, for example by calling
    // closeWindow.
    if(parentListener != null) parentListener.wizardClosing(this);
  }

  /**
   * Show the wizard in a frame
   * @return the frame, or null if the wizard is already shown in a dialog
   */
  public JFrame showInFrame()
  {
	// Repeated calls return the same frame; if the wizard is already in a dialog the answer is
	// null.
	if(curWindow != null)
	{
		if(curWindow instanceof JFrame) return (JFrame) curWindow;
		else return null;
	}
	
    JFrame f = new JFrame();
    // DO_NOTHING_ON_CLOSE: the close box does not hide the window. Closing is routed to
    // the parent, the same as Cancel.
    f.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    f.addWindowListener(new WindowAdapter()
    {
    	public void windowClosing(WindowEvent evt)
        {
          formWindowClosing();
        }
    });
    // Escape reaches this listener only while the frame itself holds keyboard focus.
    f.addKeyListener(new KeyListener()
    {
    	public void keyPressed(KeyEvent e) { if(e.getKeyCode() == KeyEvent.VK_ESCAPE) formWindowClosing(); }
    	public void keyReleased(KeyEvent e) { }
    	public void keyTyped(KeyEvent e) { }
    });
    f.add(this);
    curWindow = f;
    return f;
  }

  /**
   * Show the wizard in a dialog
   * @param parent according to Dialog requirements
   * @param modal according to Dialog requirements
   * @return the dialog, or null if the wizard is already shown in a frame
   */
  public JDialog showInDialog(Frame parent, boolean modal)
  {
		// Same rule as showInFrame: returns the existing dialog, or null if the wizard is already
		// in a frame.
		if(curWindow != null)
		{
			if(curWindow instanceof JDialog) return (JDialog) curWindow;
			else return null;
		}
	  
    JDialog d = new JDialog(parent,modal);
    // Same as the frame: the close box only notifies the parent.
    d.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    d.addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent evt)
      {
        formWindowClosing();
      }
    });
    d.addKeyListener(new KeyListener()
    {
    	public void keyPressed(KeyEvent e) { if(e.getKeyCode() == KeyEvent.VK_ESCAPE) formWindowClosing(); }
    	public void keyReleased(KeyEvent e) { }
    	public void keyTyped(KeyEvent e) { }
    });
    d.add(this);
    curWindow = d;
    return d;
  }
  
  /**
   * @return The current frame, if this wizard was created in a frame.  If there is no
   * current wizard or the wizard was created in a dialog, returns null.
   */
  public JFrame getCurrentFrame()
  {
	  if(curWindow instanceof JFrame) return (JFrame) curWindow;
	  else return null;
  }
  
  /**
   * Close the current frame or dialog
   */
  public void closeWindow()
  {
	  // A frame is only hidden and can be shown again, while a dialog is disposed. curWindow still
	  // refers to either one afterwards.
	  if(curWindow instanceof JFrame) ((JFrame)curWindow).setVisible(false);
	  else if(curWindow instanceof JDialog) ((JDialog)curWindow).dispose();
  }

  /**
   * Called if the wizard is in a window that is closing.
   */
  private void formWindowClosing()
  {
    if(parentListener != null) parentListener.wizardClosing(this);
  }

  /**
   * Add a panel.  You can pass in an action listener for back or next,
   * or null if there should be no action.  The panel's addAction
   * method is called once it is added.
   *
   * @param name name that will be used to select the panel
   * @param panel panel to add
   * @param back action for the back button while this panel is shown
   * @param next action for the next button while this panel is shown
   */
  public void addPanel(String name, WizardPanel panel, ActionListener back, ActionListener next)
  {
    // A null name or panel is ignored. A null back or next action leaves any action stored earlier
    // under the same name in place.
    if(panel == null || name == null) return;
    panels.put(name,panel);
    if(next != null) nextActions.put(name,next);
    if(back != null) backActions.put(name,back);
    // addAction runs before the panel is placed in contentPanel.
    panel.addAction();
    contentPanel.add((Component)panel,name);
  }

  /**
   * Show a panel.  if the panel is not in the hashtable or the passed in
   * name is null, does nothing.
   * @param name name of the panel to show
   */
  public void showPanel(String name)
  {
    // An unknown or null name leaves the current panel and its button listeners untouched.
    if(name == null || !panels.containsKey(name)) return;
    WizardPanel panel = panels.get(name);
    // Removes every listener on Back and Next, so the previous panel's actions no longer fire.
    clearActionListeners(Button.BACK);
    clearActionListeners(Button.NEXT);
    if(backActions.containsKey(name)) backButton.addActionListener(backActions.get(name));
    if(nextActions.containsKey(name)) nextButton.addActionListener(nextActions.get(name));
    // Runs before the card is switched, so the panel can set up buttons and data before it becomes
    // visible.
    panel.displayAction();
    panelLayout.show(contentPanel,name);
  }

  /**
   * Clear all action listeners from a button.
   * @param b button to clear the action listeners from
   */
  private void clearActionListeners(Button b)
  {
    JButton but = getButton(b);
    // Works on the returned array, so removing listeners does not disturb the loop.
    ActionListener[] l = but.getActionListeners();
    for(int i = 0; i < l.length; i++)
    {
      but.removeActionListener(l[i]);
    }
  }

  /**
   * Obtain a JButton associated with the passed in button type.
   * @param b button type requested
   * @return associated button
   */
  private JButton getButton(Button b)
  {
    switch(b)
    {
      case BACK: return backButton;
      case NEXT: return nextButton;
      case CANCEL: return cancelButton;
      // Unreachable for the three constants; a null b throws NullPointerException at the switch.
      default: return null;
    }
  }

  /**
   * Set a button's text and mnemonic.
   * @param b button to change the text of
   * @param text string of the button text
   * @param mnemonic keyboard mnemonic
   */
  public void setButtonText(Button b, String text, int mnemonic)
  {
    getButton(b).setText(text);
    getButton(b).setMnemonic(mnemonic);
  }

  /**
   * Enable/disable a button.
   * @param b button to enable/disable
   */
  public void enableButton(Button b, boolean enabled)
  {
    getButton(b).setEnabled(enabled);
  }
  
  /**
   * @param b Button to check
   * @return True if the button is enabled; false otherwise.
   */
  public boolean isButtonEnabled(Button b)
  {
	  return getButton(b).isEnabled();
  }

  /**
   * <p>Interface that all panels placed in the wizard must implement.</p>
   */
  public interface WizardPanel
  {
    /**
     * Called once when the panel is added to the wizard.
     */
    public void addAction();

    /**
     * Do whatever you need to do when it is displayed.
     * Examples:
     * <ul>
     *   <li> Load data from existing objects
     *   <li> Enable or disable buttons
     *   <li> Show yourself
     * </ul>
     */
    public void displayAction();
  }

  /**
   * Interface followed by the parent to remove the wizard.
   */
  public interface WizardParent
  {
    /**
     * Called whenever the wizard should close.
     * @param wiz the wizard that is closing
     */
    public void wizardClosing(JWizard wiz);
  }
}
