/*
 * Stand-in for the JOGL 1.1 OpenGL binding (javax.media.opengl.glu.GLU): only the glu* calls the
 * arena code makes. The calls do nothing, so nothing is drawn.
 */
package javax.media.opengl.glu;

/**
 * The OpenGL utility calls. Every call is accepted and ignored.
 */
public class GLU {
	public void gluPerspective(double fovy, double aspect, double zNear, double zFar) {
	}

	public void gluLookAt(double eyeX, double eyeY, double eyeZ, double centerX, double centerY,
			double centerZ, double upX, double upY, double upZ) {
	}

	public GLUquadric gluNewQuadric() {
		return new GLUquadric() {
		};
	}

	public void gluDisk(GLUquadric quad, double inner, double outer, int slices, int loops) {
	}

	public void gluCylinder(GLUquadric quad, double base, double top, double height, int slices,
			int stacks) {
	}

	public void gluSphere(GLUquadric quad, double radius, int slices, int stacks) {
	}
}
