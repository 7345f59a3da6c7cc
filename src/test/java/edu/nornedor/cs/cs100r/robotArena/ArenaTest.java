package edu.nornedor.cs.cs100r.robotArena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.nornedor.cs.cs100r.robotArena.arena.ArenaBox;
import edu.nornedor.cs.cs100r.robotArena.arena.SimpleArena;
import edu.nornedor.cs.cs100r.robotArena.robot.Robot;
import edu.nornedor.cs.cs100r.util.StaticCamera;
import edu.nornedor.cs.cs100r.util.Transformable;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.media.opengl.GL;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.apache.xmlrpc.webserver.WebServer;
import org.junit.After;
import org.junit.Test;

/**
 * The arena with its XML-RPC robots, run without any window.
 */
public class ArenaTest {

	private SimpleArena arena = new SimpleArena();

	/** stops the XML-RPC server of every robot in the arena **/
	@After
	public void shutDown() throws Exception {
		for (int i = 0; i < arena.getNumRobots(); i++) {
			WebServer w = (WebServer) field("webServer").get(arena.getRobotAt(i));
			if (w != null) {
				w.shutdown();
			}
		}
	}

	static Field field(String name) throws Exception {
		Field f = Robot.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private Robot robot(double x, double z, double speed) {
		return new Robot(arena, new Vector3d(x, 0, z), 0, speed, 0, false);
	}

	static String call(int port, String method, String params) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/RPC2").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "text/xml");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("<?xml version=\"1.0\"?><methodCall><methodName>" + method
					+ "</methodName><params>" + params + "</params></methodCall>").getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	private static String param(double d) {
		return "<param><value><double>" + d + "</double></value></param>";
	}

	private static double x(Robot r) {
		Vector3d v = new Vector3d();
		r.getTranslation(v);
		return v.x;
	}

	@Test
	public void placesRoombaAndRefusesWallsAndRobots() {
		assertTrue(arena.add(robot(0.3, 0.3, 0)));
		assertFalse(arena.add(robot(0.04, 0.5, 0)));
		assertFalse(arena.add(robot(0.5, 0.96, 0)));
		assertFalse(arena.add(robot(0.75, 0.7, 0)));
		assertEquals(2, arena.getNumRobots());
	}

	@Test
	public void driveStraightOverXmlRpcMovesToDistance() throws Exception {
		Robot r = arena.getRobotAt(0);
		r.setTranslation(new Vector3d(0.5, 0, 0.5));
		r.setRotation(0);
		int port = (Integer) field("port").get(r);
		// 304.8 mm/s is 0.1 units/s; 137.16 mm is 0.045 units, so four steps of 0.01
		call(port, "driveStraight", param(304.8) + param(137.16));
		assertEquals(0.1, r.speed, 1e-9);
		assertTrue(call(port, "status", "").contains("speed is " + r.speed));
		for (int i = 0; i < 10; i++) {
			arena.update(0.1f);
		}
		assertEquals(0.54, x(r), 1e-6);
		assertEquals(0, r.speed, 0);
		assertEquals(4, r.points1.size());
		assertTrue(call(port, "fly", "").contains("<fault>"));
	}

	@Test
	public void driveCommandWaitsWhileTrailIsDrawn() throws Exception {
		final Robot r = arena.getRobotAt(0);
		r.points1.add(new Point3d());
		r.points1.add(new Point3d(0.1, 0, 0));
		final int port = (Integer) field("port").get(r);
		final Thread drive = new Thread() {
			public void run() {
				try {
					call(port, "driveStraight", param(100) + param(100));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		// the command comes in while the first segment is drawn, and must not empty the trail under it
		r.drawLines(new GL() {
			public void glVertex3d(double x, double y, double z) {
				if (drive.getState() == Thread.State.NEW) {
					drive.start();
					try {
						drive.join(1000);
					} catch (InterruptedException e) {
					}
				}
			}
		});
		drive.join();
		assertEquals(0, r.points1.size());
	}

	@Test
	public void wallFreezesRobot() {
		Robot r = robot(0.9, 0.5, 0.2);
		arena.add(r);
		for (int i = 0; i < 4; i++) {
			arena.update(0.1f);
		}
		assertEquals(0.94, x(r), 1e-6);
		assertEquals(0, r.speed, 0);
	}

	@Test
	public void wallReversesRobotInPongMode() {
		Robot r = robot(0.9, 0.5, 0.2);
		arena.add(r);
		Robot turning = new Robot(arena, new Vector3d(0.5, 0, 0.3), 0, 0.1, 1, false);
		arena.add(turning);
		arena.setPong(true);
		for (int i = 0; i < 3; i++) {
			arena.update(0.1f);
		}
		assertEquals(0.94, x(r), 1e-6);
		assertEquals(-0.2, r.speed, 1e-9);
		arena.update(0.1f);
		assertEquals(0.92, x(r), 1e-6);
		// away from the walls a robot turns once per step
		assertEquals(0.4, turning.currentRotation, 1e-6);
	}

	@Test
	public void boxCollidesWithinEdgeDistance() {
		CollisionHandler h = new CollisionHandler();
		ArenaBox box = new ArenaBox(new Vector3d(0.2, 0.1, 0.2), new Vector3d(0.4, 0, 0.4), 0);
		assertTrue(h.hasCollided(robot(0.5, 0.64, 0), box));
		assertFalse(h.hasCollided(robot(0.5, 0.66, 0), box));
		// past the end of an edge the corner counts: 0.04 off both lines is 0.057 from the corner
		assertFalse(h.hasCollided(robot(0.64, 0.64, 0), box));
		// a far corner on the x axis leaves two edges of zero length
		assertFalse(h.hasCollided(robot(0.5, 0.5, 0), new Point3d(1, 0, 0)));
	}

	@Test
	public void cameraFollowsItsFrame() {
		final double[] m = new double[19];
		GL gl = new GL() {
			public void glMultMatrixd(double[] a, int offset) {
				System.arraycopy(a, offset, m, 0, 16);
			}

			public void glTranslated(double x, double y, double z) {
				m[16] = x;
				m[17] = y;
				m[18] = z;
			}
		};
		// the ceiling camera looks down at 45 degrees; its right and up vectors keep unit length
		arena._ceilingCamera.apply(gl);
		assertEquals(1, m[0], 1e-9);
		assertEquals(Math.sqrt(0.5), m[5], 1e-9);
		// a new reference frame moves the eye at once, and so does a later scale of the frame
		StaticCamera c = new StaticCamera();
		c.setEye(1, 0, 0);
		Transformable frame = new Transformable();
		frame.setTranslation(0, 0, 2);
		c.setReferenceFrame(frame);
		c.apply(gl);
		assertEquals(-2, m[18], 1e-9);
		frame.setScale(2);
		c.apply(gl);
		assertEquals(-2, m[16], 1e-9);
	}
}
