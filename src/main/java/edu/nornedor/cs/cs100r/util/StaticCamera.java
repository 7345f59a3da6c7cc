package edu.nornedor.cs.cs100r.util;

import javax.media.opengl.GL;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * A static camera which can be defined by an eye point, a look vector, and the
 * up vector. Optionally, this camera can be dependent on a reference frame that
 * transforms the camera. A non-null reference frame transforms the eye point,
 * look vector and up vector before the view matrix is built.
 */
public class StaticCamera implements TransformationListener, Camera {

	protected Point3d m_eye;
	protected Vector3d m_up;
	protected Vector3d m_look;

	protected Transformable m_reference;

//  temporary variables
	protected Point3d m_e;
	protected Vector3d m_f;
	protected Vector3d m_u;
	protected Vector3d m_s;
	protected double[] m_matrix;

	/**
	 * Default constructor, which puts the camera at the origin.
	 */
	public StaticCamera() {
		m_eye = new Point3d(0, 0, 0);
		m_up = new Vector3d(0, 1, 0);
		m_look = new Vector3d(0, 0, 1);
		m_reference = null;

		m_e = new Point3d();
		m_f = new Vector3d();
		m_u = new Vector3d();
		m_s = new Vector3d();
		m_matrix = new double[16];

		compute();
	}

	/**
	 * Constructor with eye, up and look vectors.
	 * 
	 * @param eye Eye position of camera
	 * @param up Up vector of camera
	 * @param look Look vector of camera
	 */
	public StaticCamera(Point3d eye, Vector3d up, Vector3d look) {
		m_eye = new Point3d();
		m_up = new Vector3d();
		m_look = new Vector3d();
		m_reference = null;

		m_e = new Point3d();
		m_f = new Vector3d();
		m_u = new Vector3d();
		m_s = new Vector3d();
		m_matrix = new double[16];

		set(eye, up, look);
	}

	/**
	 * Set a reference frame for this camera. Updates when the referenced
	 * frame changes.
	 * 
	 * @param reference Reference frame for the camera
	 */
	public void setReferenceFrame(Transformable reference) {
		// Detaching from the previous frame stops its changes from recomputing this camera.
		if (m_reference != null) {
			m_reference.removeListener(this);
		}
		m_reference = reference;
		reference.addListener(this);
		compute();
	}

	/**
	 * Set up the camera parameters.
	 * 
	 * @param eye Eye position of camera
	 * @param up Up vector of camera
	 * @param look Look vector of camera
	 */
	public void set(Point3d eye, Vector3d up, Vector3d look) {
		// The given objects are kept, not copied; the setters taking coordinates then write into
		// the caller's objects.
		m_eye = eye;
		m_up = up;
		m_look = look;
		compute();
	}

	/**
	 * Set camera eye point.
	 * 
	 * @param eye Camera eye point
	 */
	public void setEye(Point3d eye) {
		m_eye = eye;
		compute();
	}
	
	/**
	 * Get camera eye point.
	 * 
	 * @param eye_out Receives the camera eye point
	 */
	public void getEye(Point3d eye_out) {
		eye_out.set(m_eye);
	}

	/**
	 * Set eye point position of this camera.
	 * 
	 * @param x x-coordinate of eye
	 * @param y y-coordinate of eye
	 * @param z z-coordinate of eye
	 */
	public void setEye(double x, double y, double z) {
		m_eye.x = x;
		m_eye.y = y;
		m_eye.z = z;
		compute();
	}

	/**
	 * Set up vector of this camera.
	 * 
	 * @param up Up vector of the camera
	 */
	public void setUp(Vector3d up) {
		m_up = up;
		compute();
	}

	/**
	 * Set up vector of this camera.
	 * 
	 * @param x x-coordinate of up vector
	 * @param y y-coordinate of up vector
	 * @param z z-coordinate of up vector
	 */
	public void setUp(double x, double y, double z) {
		m_up.x = x;
		m_up.y = y;
		m_up.z = z;
		compute();
	}

	/**
	 * Set look vector of this camera.
	 * 
	 * @param look Look vector of the camera
	 */
	public void setLook(Vector3d look) {
		m_look = look;
		compute();
	}

	/**
	 * Set look vector of this camera.
	 * 
	 * @param x x-coordinate of the direction vector
	 * @param y y-coordinate of the direction vector
	 * @param z z-coordinate of the direction vector
	 */
	public void setLook(double x, double y, double z) {
		m_look.x = x;
		m_look.y = y;
		m_look.z = z;
		compute();
	}

	/**
	 * Set look vector of this camera.
	 * 
	 * @param x x-coordinate of the look point
	 * @param y y-coordinate of the look point
	 * @param z z-coordinate of the look point
	 */
	public void setLookAt(double x, double y, double z) {
		// set the look direction from the eye towards the given point
		m_look.x = x - m_eye.x;
		m_look.y = y - m_eye.y;
		m_look.z = z - m_eye.z;

		// The direction is fixed from the eye at call time; a later eye change does not re-aim at
		// this point.
		compute();
	}

	protected void compute() {
		// compute the view matrix
		m_f.set(m_look);
		m_u.set(m_up);
		m_e.set(m_eye);
		// Directions and eye are transformed before normalizing, since a scaled frame changes
		// lengths. Matrix4d.transform leaves out translation for the two vectors but applies it to
		// the eye point.
		if (m_reference != null) {
			m_reference.transform(m_f);
			m_reference.transform(m_u);
			m_reference.transform(m_e);
		}
		m_f.normalize();
		m_u.normalize();

		// s is "right", u is "up"
		m_s.cross(m_f, m_u);
		m_s.normalize();
		m_u.cross(m_s, m_f);

		//  build the matrix
		m_matrix[0] = m_s.x;
		m_matrix[1] = m_u.x;
		m_matrix[2] = -m_f.x;
		m_matrix[3] = 0.0;
		m_matrix[4] = m_s.y;
		m_matrix[5] = m_u.y;
		m_matrix[6] = -m_f.y;
		m_matrix[7] = 0.0;
		m_matrix[8] = m_s.z;
		m_matrix[9] = m_u.z;
		m_matrix[10] = -m_f.z;
		m_matrix[11] = 0.0;
		m_matrix[12] = 0.0;
		m_matrix[13] = 0.0;
		m_matrix[14] = 0.0;
		m_matrix[15] = 1.0;
	}

	// TransformationListener implementation is needed for compatibility with 
	// the reference frame's change. So just recompute camera matrices.
	public void updateTransformation(Transformable transformable) {
		compute();
	}

	/**
	 * Update OpenGL model view matrix by loading up modelview matrix with
	 * the computed camera matrix.
	 * 
	 * @param gl OpenGL device
	 */
	public void apply(GL gl) {
		gl.glMatrixMode(GL.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glMultMatrixd(m_matrix, 0);
		// The translation is multiplied after the rotation, so the eye is moved to the origin
		// first and then rotated. It uses the transformed eye m_e, not m_eye.
		gl.glTranslated(-m_e.x, -m_e.y, -m_e.z);
	}
}
