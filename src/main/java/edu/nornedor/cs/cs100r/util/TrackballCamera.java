package edu.nornedor.cs.cs100r.util;

import javax.media.opengl.GL;
import javax.media.opengl.glu.GLU;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

/**
 * A camera that looks at a target point from a given radius and is rotated
 * around it with a virtual trackball driven by mouse movement.
 */
public class TrackballCamera implements Camera {

	private Vector3d u1;
	private Vector3d u2 = new Vector3d();
	private Vector3d v = new Vector3d();

	private AxisAngle4d mouseRotation = new AxisAngle4d();
	private Matrix4d mouseRotationDiff = new Matrix4d();
	private Matrix4d trackballRotation = new Matrix4d();

	private double[] trackballMatrix = new double[16];
	private GLU glu = new GLU();

	protected Vector3d target = new Vector3d();
	protected double radius = 1;

	/**
	 * Default constructor, which starts without any trackball rotation.
	 */
	public TrackballCamera() {
		trackballRotation.setIdentity();
		mouseRotationDiff.setIdentity();
	}
	
	/**
	 * Set camera radius.
	 * 
	 * @param radius Camera radius
	 */
	public void setRadius(double radius) {
		this.radius = radius;
	}
	
	/**
	 * Get camera radius.
	 * 
	 * @return radius Camera radius
	 */	
	public double getRadius() {
		return radius;
	}

	/**
	 * Set camera center which is the location that camera looks at.
	 * 
	 * @param x Camera's x component of the center
	 * @param y Camera's y component of the center
	 * @param z Camera's z component of the center
	 */
	public void setTarget(double x, double y, double z) {
		target.set(x, y, z);
	}
	
	/**
	 * Get camera center which is the location that camera looks at.
	 * 
	 * @param out Receives the camera center
	 */
	public void getTarget(Vector3d out) {
		out.set(target);
	}

	/**
	 * Ends the current trackball drag.
	 */
	public void trackballRelease() {
		u1 = null;
	}

	/**
	 * Set rotation of the trackball.
	 * 
	 * @param r Rotation as axis and angle
	 */
	public void setRotation(AxisAngle4d r) {
		trackballRotation.setRotation(r);
	}

	/**
	 * Trackball mouse routine.
	 * 
	 * @param inX Mouse x-coordinate
	 * @param inY Mouse y-coordinate
	 * @param width Camera width
	 * @param height Camera height
	 */
	public void trackballMouse(double inX, double inY, double width, double height) {
		// recentering and negating y to account for Java gives 0 at the top of screen
		double x = inX - width / 2.0;
		double y = height - inY - height / 2.0;
		double RSquared = Math.max((width * width / 4.0), (height * height / 4.0));
		double mouseRSquared = x * x + y * y;

		// Points outside the circle of radius r are pulled back onto it so the z term stays real.
		if (mouseRSquared > RSquared) {
			x *= Math.sqrt(RSquared / mouseRSquared);
			y *= Math.sqrt(RSquared / mouseRSquared);
		}

		double r = Math.sqrt(RSquared);
		// Maps the mouse onto a unit hemisphere. With an 800x600 view, RSquared is 160000 and r is
		// 400, and the centre maps to (0, 0, about 1). The extra 0.001 keeps the root argument
		// positive after clamping to the rim.
		u2.set(x / r, y / r, Math.sqrt(1.001 - x * x / RSquared - y * y / RSquared));

		// The first point of a drag is only stored; u2 gets a fresh vector so the two never share
		// one object.
		if (u1 == null) {
			u1 = u2;
			u2 = new Vector3d();
			return;
		}

		v.cross(u1, u2);

		// Identical points give no axis; u1 is kept so the next move still measures from it.
		if (v.length() == 0.0) {
			return;
		}

		// For near-unit vectors the cross length is the sine of the angle between them, so asin
		// gives the angle; a single step wider than 90 degrees reads as smaller.
		double angle = Math.asin(v.length());
		v.normalize();
		mouseRotation.set(v, angle);
		mouseRotationDiff.setRotation(mouseRotation);
		// Premultiplying applies the new drag after the earlier rotation, in view space.
		mouseRotationDiff.mul(trackballRotation);
		trackballRotation.set(mouseRotationDiff);
		// Swapping reuses both vectors instead of allocating on each move.
		Vector3d temp = u1;
		u1 = u2;
		u2 = temp;
	}

	/**
	 * Apply trackball's transformation in OpenGL device.
	 * 
	 * @param gl OpenGL device
	 */
	private void applyTrackball(GL gl) {		
		gl.glMatrixMode(GL.GL_MODELVIEW);		
		// vecmath fields are row-major and OpenGL expects columns, so the matrix is copied
		// transposed.
		trackballMatrix[0] = trackballRotation.m00;
		trackballMatrix[1] = trackballRotation.m10;
		trackballMatrix[2] = trackballRotation.m20;
		trackballMatrix[3] = trackballRotation.m30;
		trackballMatrix[4] = trackballRotation.m01;
		trackballMatrix[5] = trackballRotation.m11;
		trackballMatrix[6] = trackballRotation.m21;
		trackballMatrix[7] = trackballRotation.m31;
		trackballMatrix[8] = trackballRotation.m02;
		trackballMatrix[9] = trackballRotation.m12;
		trackballMatrix[10] = trackballRotation.m22;
		trackballMatrix[11] = trackballRotation.m32;
		trackballMatrix[12] = trackballRotation.m03;
		trackballMatrix[13] = trackballRotation.m13;
		trackballMatrix[14] = trackballRotation.m23;
		trackballMatrix[15] = trackballRotation.m33;

		gl.glMultMatrixd(trackballMatrix, 0);
	}

	/**
	 * Update OpenGL model view matrix by loading up modelview matrix with
	 * the trackball's transformation matrix.
	 * 
	 * @param gl OpenGL device
	 */
	public void apply(GL gl) {
		gl.glMatrixMode(GL.GL_MODELVIEW);
		gl.glLoadIdentity();
		// Read from the bottom: the target is moved to the origin, rotated by the trackball, then
		// viewed from distance radius along +z.
		glu.gluLookAt(0, 0, radius, 0, 0, 0, 0, 1, 0);
		applyTrackball(gl);
		gl.glTranslated(-target.x, -target.y, -target.z);
	}
}
