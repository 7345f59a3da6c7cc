package edu.nornedor.cs.cs100r.robotArena.robot;

import edu.nornedor.cs.cs100r.robotArena.arena.Arena;
import edu.nornedor.cs.cs100r.robotArena.arena.ArenaObject;
import edu.nornedor.cs.cs100r.util.StaticCamera;

import java.io.IOException;
import java.util.Vector;

import javax.media.opengl.GL;
import javax.media.opengl.glu.GLU;
import javax.media.opengl.glu.GLUquadric;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcHandler;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.server.XmlRpcHandlerMapping;
import org.apache.xmlrpc.server.XmlRpcServer;
import org.apache.xmlrpc.webserver.WebServer;

/** Holds a model representation of a Robot, and sends information to it to the outside world. **/
public class Robot extends ArenaObject implements XmlRpcHandler, XmlRpcHandlerMapping {

	/** port number to start from **/
	private static int portNumber = 8000;

	/** gets the next available port number **/
	private static int getNextPortNumber() {
		// Post-increment: the first call returns 8000, the next 8001, and so on.
		portNumber++;
		return portNumber - 1;
	}
	/** current rotation (in radians) **/
	public double currentRotation;
	/** current speed, in arena units per second. **/
	public double speed;
	/** current rotation speed, in radians per second. **/
	public double rotationSpeed;

	/** if true, translations force a flushing of the points. E.g., 
	a driveCircle will reset all the points before moving. **/
	protected boolean flushMode = true;
	/** points at which transllation occurred, set 1. **/
	public Vector<Point3d> points1;
	/** points at which transllation occurred, set 2. **/
	public Vector<Point3d> points2;

	/* how far we moved from the current start point **/
	public double distanceTraveled;
	/** converts millimeters to arena units **/
	public static final double SCALE = 1. / 3048.;
	/** value of toGo when there is no distance limit **/
	public static final double TOGODEF = -1000.;
	/** how much we have to go, given the current translation **/
	public double toGo;

	/**
	 * Reference to my arena, for XMLRPC queries
	 **/
	protected Arena myArena;

	/**
	 * Reference to my current camera, for drawing put here: TODO FIX THIS
	 **/
	protected StaticCamera myCamera;

	/** GLU used for drawing the robot **/
	public GLU glu = new GLU();
	/** quadric used for drawing, created on first draw **/
	public GLUquadric quadric;


	/**
	 * 
	 * @param arena
	 *            - the arena to which this robot will be added.
	 * @param translation
	 *            - initial position of the robot.
	 * @param rotation
	 *            - initial direction of the robot (should be in 0 to 2pi).
	 * @param initialSpeed
	 *            - initial speed, in arena units per second.
	 * @param initialRotationSpeed
	 *            - initial rotation speed, in radians per second.
	 * @param attachServer
	 *            - attaches an XMLRPC server to this unit, which listens at
	 *            port numbers starting at 8000.
	 * 
	 */
	public Robot(Arena arena, Vector3d translation, double rotation, double initialSpeed,
			double initialRotationSpeed, boolean attachServer) {
		// Set translation and rotation before the camera below is tied to this frame.
		setTranslation(translation);
		setRotation(rotation);
		this.speed = initialSpeed;
		this.rotationSpeed = initialRotationSpeed;

		this.points1 = new Vector<Point3d>();
		this.points2 = new Vector<Point3d>();
		this.distanceTraveled = 0.;
		this.toGo = TOGODEF;

		myArena = arena;
		// Camera placed in the robot's own frame, so it follows the robot.
		myCamera = new StaticCamera(new Point3d(.04, 0., .025), // eye behind
																// robot
				new Vector3d(0., 1., 0.), new Vector3d(1., 0., 0.));
		myCamera.setReferenceFrame(this);
		// port stays 0 when no server is attached. If start fails, the error is only printed and
		// the robot is still built.
		if (attachServer) {
			// get the next port number
			port = getNextPortNumber();
			webServer = new WebServer(port);
			XmlRpcServer server = webServer
					.getXmlRpcServer();
			server.setHandlerMapping(this);
			// may need to move this to allow multiple units to start up
			// successfully
			try {
				webServer.start();
			} catch (IOException e) {
				System.out
						.println("Unable to listen for XMLRPC requests.");
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void drawObject(GL gl) {
		// The quadric is created lazily on the first draw and reused afterwards.
		if (quadric == null) {
			quadric = glu.gluNewQuadric();
		}
		gl.glMatrixMode(GL.GL_MODELVIEW);
		gl.glColor3d(0.9, 0.9, 0.9);
		// GLU builds cylinders along z; this turns z onto the arena's y axis so the robot stands
		// on the floor.
		gl.glRotated(-90, 1, 0, 0); // go from 2D to 3D: x.y plane: x. y to z.
		// Disk radius .0505 is a little larger than the .05 cylinder, so the caps cover its rim.
		glu.gluDisk(quadric, 0, .0505, 15, 1);
		gl.glColor3d(0.85, 0.85, 0.85);
		glu.gluCylinder(quadric, .05, .05, .02, 16, 1); // build from circles
														// only
		gl.glColor3d(0.9, 0.9, 0.9);
		gl.glTranslated(0, 0, .02);
		glu.gluDisk(quadric, 0., 0.0505, 15, 1);
		// add a black ball so we know where it is heading
		gl.glColor3d(0., 0., 0.);
		// The sphere sits .03 along local x, the direction update() moves the robot, so it marks
		// the heading.
		gl.glTranslated(.03, 0, .005);
		glu.gluSphere(quadric, .01, 8, 8);
	}

	/**
	 * draw the trail of where we've been
	 */
	public synchronized void drawLines(GL gl) {
		gl.glColor3d(1., 1., 1.);

		gl.glBegin(GL.GL_LINES);
		// Consecutive points become separate segments; fewer than two points draw nothing. Lines
		// are lifted .01 above the points, and points2 is also shifted .01 in z.
		for (int i = 0; i + 1 < points1.size(); i++) {

			gl.glVertex3d(points1.get(i).x, points1.get(i).y + 0.01, points1.get(i).z);
			gl.glVertex3d(points1.get(i + 1).x, points1.get(i + 1).y + 0.01, points1
					.get(i + 1).z);
		}
		gl.glEnd();
		gl.glBegin(GL.GL_LINES);
		for (int i = 0; i + 1 < points2.size(); i++) {

			gl.glVertex3d(points2.get(i).x, points2.get(i).y + 0.01, points2.get(i).z + .01);
			gl.glVertex3d(points2.get(i + 1).x, points2.get(i + 1).y + 0.01, points2
					.get(i + 1).z + .01);
		}
		gl.glEnd();

	}

	/**
	 * Sets the rotation of this robot about the y axis.
	 * 
	 * @param angle
	 *            double
	 */
	public void setRotation(double angle) {
		currentRotation = angle;
		super.setRotation(new Vector3d(0.0, 1.0, 0.0), angle);
	}

	/**
	 * sets both rotation speed and forward speed to 0.
	 */
	public void freeze() {
		speed = 0.;
		rotationSpeed = 0.;
	}

	/**
	 * sets both rotation speed and forward speed to random values between .5 to
	 * 1 for speed and 0 to 2 for rotation speed.
	 */
	public void unfreeze() {
		// speed lands in [0.5, 1.0) and rotationSpeed in [0, 2).
		speed = .5 + .5 * Math.random();
		rotationSpeed = 2. * Math.random();
	}

	// variables for XMLRPC

	/**
	 * Port on which this client listens for XMLRPCs. Set up when constructing
	 * the client. Starts at 8000.
	 **/
	private int port;
	/** Web server. **/
	private WebServer webServer;

	/** returns this -- implements XmlRpcHandlerMapping. **/
	public XmlRpcHandler getHandler(String handlerName) {
		// The same handler is returned for every name, so all calls reach execute.
		return this;
	}

	/** updates the Object based on any commands in the request - XmlRpcHandler. **/
	public synchronized Object execute(XmlRpcRequest req) throws XmlRpcException {
		System.out.println(req.getMethodName());

		/**
		 * drive around in an arc: <code>driveCircle(double v, double radius,
		 * double distance)</code> Drives around an arc of a circle with the
		 * given radius starting from the current location, in the current
		 * direction, and stops after it has travelled the given distance.
		 **/
		if (req.getMethodName().equals("driveCircle")) {
			// Parameters are cast to Double, so a non-double argument throws ClassCastException.
			double velocity = (Double) req.getParameter(0);
			double radius = (Double) req.getParameter(1);
			double distance = (Double) req.getParameter(2);
			// this the original is in millimeters; adjust using SCALE
			// currently we have infinite acceleration

			speed = SCALE
					* Math.copySign(Math.min(Math.abs(velocity), 1000.), velocity);
			// Radius is floored at 1e-7, so the division below never divides by zero.
			if (radius < .0000001)
				radius = 0.0000001; // cheat here - should be left turn -- TODO
									// FIX
			try {
				rotationSpeed = velocity / radius;
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			// With flushMode on, each drive command starts a fresh trail.
			if (flushMode) {
				points1 = new Vector<Point3d>();
				points2 = new Vector<Point3d>();
			}
			distanceTraveled = 0.;
			// Millimeters to arena units: 3048 mm gives toGo 1.0.
			toGo = SCALE * distance;
			return "";
		} else if (req.getMethodName().equals("driveStraight")) {
			/***
			 * drive in a straight line:
			 * <code>driveStraight(double v, double dist)</code> v is the speed
			 * of your robot on the ground. dist is the distance to drive
			 * before stopping.
			 **/
			// driveStraight( v, distance )
			double velocity = (Double) req.getParameter(0);
			double distance = (Double) req.getParameter(1);
			// this the original is in millimeters; adjust using SCALE
			// currently we have infinite acceleration
			speed = SCALE
					* Math.copySign(Math.min(Math.abs(velocity), 1000.0), velocity);
			rotationSpeed = 0.;
			if (flushMode) {
				points1 = new Vector<Point3d>();
				points2 = new Vector<Point3d>();
			}
			// distance is the distance to drive before stopping. .
			distanceTraveled = 0.;
			toGo = SCALE * distance;

			return "";

		} else if (req.getMethodName().equals("robotTurn")) {
			/***
			 * protocol turn(deg) rotates the robot from its current heading by deg
			 * degrees
			 **/
			double toRotate = (Double) req.getParameter(0); // needs radians
															// (added)
			toRotate = (toRotate / 360.) * 2 * Math.PI;
			setRotation(currentRotation + toRotate);
			return "";
		} else if (req.getMethodName().equals("getFrame")) {
			// These three commands are accepted but change nothing.
			return "";
		} else if (req.getMethodName().equals("getSensors")) {
			return "";
		} else if (req.getMethodName().equals("setMode")) {
			return "";
		}

		/***
		 * Drive Directly is a low level driving command.
		 *    You give it the speed to move the right and
		 *    left wheels and its drives at that speed. v1 and v2 specify the
		 *    speeds of the left and right wheels respectively.
		 *    <code>driveDirect(double v1, d2)</code>
		 **/
		else if (req.getMethodName().equals("driveDirect")) {

			// Only the upper bound is applied, before scaling.
			double leftVelocity = SCALE * Math.min((Double) req.getParameter(0),
					1000.);
			double rightVelocity = SCALE * Math.min((Double) req.getParameter(1),
					1000.);
			// Average and half difference of the wheel speeds. For example, 300 and 100 mm/s give
			// speed ≈ .0656 and rotationSpeed ≈ -.0328.
			speed = (leftVelocity + rightVelocity) / 2;
			rotationSpeed = (rightVelocity - leftVelocity) / 2;
			if (flushMode) {
				points1 = new Vector<Point3d>();
				points2 = new Vector<Point3d>();
			}

			distanceTraveled = 0.;
			// TOGODEF removes any distance limit, so the robot keeps moving until it collides.
			toGo = TOGODEF;

			return "";
		} else if (req.getMethodName().equals("example")) {
			// example command -- like saying 'hello, world!'
			return "This is Robot " + Integer.toString(port) + " speaking!";

		} else if (req.getMethodName().equals("status")) {
			return "This is Robot" + Integer.toString(port) + "speaking!\n"
					+ "  speed is " + Double.toString(speed) + "\n"
					+ "  rotation is " + Double.toString(rotationSpeed)
					+ "\n" + "  this arena has "
					+ Integer.toString(myArena.getNumRobots())
					+ " robots and "
					+ Integer.toString(myArena.getNumObjects())
					+ " total objects.";

		} else {
			// Any other method name is reported to the XMLRPC caller with fault code 0.
			throw new XmlRpcException(
					0,
					"Unrecognized method name: " + req.getMethodName());
		}
	}

}
