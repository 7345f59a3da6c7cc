/*
 * Opens a bare AWT window that holds only the GL canvas, wired with SimpleArena, MainEventHandler
 * and UpdateThread as in EnterTheArena but with no controls, so nothing can be placed or started
 * from this window.
 */
package edu.nornedor.cs.cs100r.robotArena;

import edu.nornedor.cs.cs100r.robotArena.arena.Arena;
import edu.nornedor.cs.cs100r.robotArena.arena.SimpleArena;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.media.opengl.GLCanvas;

public class RobotArena
{

  public static void main(String[] args) {

    Frame frame = new Frame("CS100R Robot Arena");
    GLCanvas canvas = new GLCanvas();
    canvas.setAutoSwapBufferMode(false);

    // EventListener (main component of this example)
    Arena arena = new SimpleArena();
    MainEventHandler mainEventHandler = new MainEventHandler(arena, canvas);

    // Start update thread
    UpdateThread updater = new UpdateThread(mainEventHandler);

    frame.add(canvas);

    frame.setSize(640, 640);
    frame.setVisible(true);
    frame.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    });
    // The update thread starts only after the frame is visible and the close handler, which exits
    // the process, is in place.
    updater.start();
  }

}
