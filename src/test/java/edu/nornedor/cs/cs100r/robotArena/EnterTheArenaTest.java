package edu.nornedor.cs.cs100r.robotArena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.nornedor.cs.Gui;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCanvas;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;

import org.apache.xmlrpc.webserver.WebServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The arena window as EnterTheArena.main opens it. The window closes the JVM, so it stays open;
 * only the servers of its robots are stopped at the end.
 */
public class EnterTheArenaTest {

	static Window frame;
	static JLabel status;
	static GLCanvas canvas;
	static MainEventHandler handler;

	@BeforeClass
	public static void open() throws Exception {
		EnterTheArena.main(new String[0]);
		frame = Gui.window("CS 100R Robot Arena");
		Gui.edt(new Runnable() {
			public void run() {
				status = Gui.find(frame, JLabel.class, "Welcome to the CS 100R Arena.");
				canvas = Gui.find(frame, GLCanvas.class, null);
				for (MouseListener l : canvas.getMouseListeners()) {
					if (l instanceof MainEventHandler)
						handler = (MainEventHandler) l;
				}
			}
		});
	}

	@AfterClass
	public static void shutDown() throws Exception {
		for (int i = 0; handler != null && i < handler._arena.getNumRobots(); i++) {
			WebServer w = (WebServer) ArenaTest.field("webServer").get(handler._arena.getRobotAt(i));
			if (w != null)
				w.shutdown();
		}
	}

	/** the status() text of the arena's i-th robot, asked over XML-RPC on its port **/
	private static String status(int i) throws Exception {
		return ArenaTest.call((Integer) ArenaTest.field("port").get(handler._arena.getRobotAt(i)),
				"status", "");
	}

	/** the speed in robot i's status(), which must come from this window's arena of two **/
	private static double speed(int i) throws Exception {
		String s = status(i);
		assertTrue("another arena answers on robot " + i + "'s port: " + s,
				s.contains("this arena has 2 robots"));
		int at = s.indexOf("speed is ") + 9;
		return Double.parseDouble(s.substring(at, s.indexOf('\n', at)));
	}

	private static void press(final String button) throws Exception {
		Gui.edt(new Runnable() {
			public void run() {
				Gui.find(frame, JButton.class, button).doClick();
			}
		});
	}

	private static void pick(final String item, final String x, final String y, final String r)
			throws Exception {
		Gui.edt(new Runnable() {
			public void run() {
				Gui.find(frame, JList.class, null).setSelectedValue(item, true);
				if (x != null) {
					Gui.find(frame, JTextField.class, null, 0).setText(x);
					Gui.find(frame, JTextField.class, null, 1).setText(y);
					Gui.find(frame, JTextField.class, null, 2).setText(r);
				}
			}
		});
	}

	private static String text(final JLabel label) throws Exception {
		return Gui.get(new Callable<String>() {
			public String call() {
				return label.getText();
			}
		});
	}

	private static String typed(final int n) throws Exception {
		return Gui.get(new Callable<String>() {
			public String call() {
				return Gui.find(frame, JTextField.class, null, n).getText();
			}
		});
	}

	private static boolean shows(final String button) throws Exception {
		return Gui.get(new Callable<Boolean>() {
			public Boolean call() {
				return Gui.find(frame, JButton.class, button) != null;
			}
		});
	}

	@Test
	public void placesRoombasAndRunsAndStopsThem() throws Exception {
		pick("Roomba", null, null, null);
		assertEquals("Please Specifiy the coordinates of the center of the Roomba.", text(status));
		assertEquals(Arrays.asList("x in [0.1,0.9]", "y in [0.1,0.9]", "rotation"),
				Arrays.asList(typed(0), typed(1), typed(2)));

		// the first robot circles near (0.6, 0.8) until a wall stops it, far from (0.3, 0.3)
		pick("Roomba", "0.3", "0.3", "0");
		press("Add New Arena Object");
		assertEquals("Congratulations, succesful robot placement.", text(status));
		assertEquals(0, speed(1), 0);
		pick("Roomba", "0.32", "0.3", "1");
		press("Add New Arena Object");
		assertEquals("Sorry, that failed. \nPlease try different values.", text(status));
		pick("Box", null, null, null);
		press("Add New Arena Object");
		assertEquals("Sorry, only adding Roombas is currently supported.", text(status));
		assertEquals(0, speed(1), 0);

		press("Pong Robots, Go!");
		assertTrue(shows("Stop Robots!"));
		assertEquals("Welcome to the CS 100R Arena.", text(status));
		for (int i = 0; i < 2; i++) {
			// unfreeze picks a speed in [0.5, 1); pong mode may have turned it back at a wall
			double v = Math.abs(speed(i));
			assertTrue("robot " + i + " speed " + v, v >= 0.5 && v < 1);
		}
		press("Stop Robots!");
		assertTrue(shows("Pong Robots, Go!"));
		for (int i = 0; i < 2; i++) {
			assertEquals(0, speed(i), 0);
			assertTrue(status(i).contains("rotation is 0.0"));
		}
	}

	/** the first matrix that display multiplies onto the GL: the camera's trackball rotation **/
	private static double[] view() {
		final double[][] first = new double[1][];
		handler.display(new GLAutoDrawable() {
			public GL getGL() {
				return new GL() {
					public void glMultMatrixd(double[] m, int offset) {
						if (first[0] == null)
							first[0] = Arrays.copyOfRange(m, offset, offset + 16);
					}
				};
			}
		});
		return first[0];
	}

	private static void mouse(final int id, final int x, final int y) throws Exception {
		Gui.edt(new Runnable() {
			public void run() {
				int button = id == MouseEvent.MOUSE_RELEASED ? 0 : MouseEvent.BUTTON1_DOWN_MASK;
				canvas.dispatchEvent(new MouseEvent(canvas, id, System.currentTimeMillis(), button,
						x, y, 1, false, MouseEvent.BUTTON1));
			}
		});
	}

	@Test
	public void dragOnCanvasTurnsTheView() throws Exception {
		// the handler has the canvas size from reshape
		Gui.until("reshape", new Callable<Boolean>() {
			public Boolean call() {
				return canvas.getWidth() > 0 && handler._width == canvas.getWidth()
						&& handler._height == canvas.getHeight();
			}
		});
		int x = canvas.getWidth() / 2, y = canvas.getHeight() / 2;
		double[] before = view();
		// column-major: the camera starts tilted 45 degrees about x
		assertEquals(1, before[0], 1e-9);
		assertEquals(Math.cos(Math.PI / 4), before[5], 1e-9);

		mouse(MouseEvent.MOUSE_PRESSED, x, y);
		mouse(MouseEvent.MOUSE_DRAGGED, x, y);
		mouse(MouseEvent.MOUSE_DRAGGED, x + 50, y);
		mouse(MouseEvent.MOUSE_RELEASED, x + 50, y);
		double[] after = view();

		// a sideways drag through the centre turns the view about the vertical axis: row y stays
		assertTrue("m00 " + after[0], after[0] < 0.99);
		assertEquals(before[1], after[1], 1e-9);
		assertEquals(before[5], after[5], 1e-9);
		assertEquals(before[9], after[9], 1e-9);
	}
}
