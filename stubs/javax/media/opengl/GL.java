/*
 * Stand-in for the JOGL 1.1 OpenGL binding (javax.media.opengl.GL): only the constants and
 * gl* calls the arena code makes. The calls do nothing, so nothing is drawn.
 */
package javax.media.opengl;

/**
 * The OpenGL calls of one drawable. Every call is accepted and ignored.
 */
public class GL {
	public static final int GL_LINES = 0x0001;
	public static final int GL_QUADS = 0x0007;
	public static final int GL_DEPTH_BUFFER_BIT = 0x0100;
	public static final int GL_LEQUAL = 0x0203;
	public static final int GL_DEPTH_TEST = 0x0B71;
	public static final int GL_PERSPECTIVE_CORRECTION_HINT = 0x0C50;
	public static final int GL_NICEST = 0x1102;
	public static final int GL_MODELVIEW = 0x1700;
	public static final int GL_PROJECTION = 0x1701;
	public static final int GL_SMOOTH = 0x1D01;
	public static final int GL_COLOR_BUFFER_BIT = 0x4000;

	public void glBegin(int mode) {
	}

	public void glEnd() {
	}

	public void glClear(int mask) {
	}

	public void glClearColor(float red, float green, float blue, float alpha) {
	}

	public void glColor3d(double red, double green, double blue) {
	}

	public void glDepthFunc(int func) {
	}

	public void glEnable(int cap) {
	}

	public void glHint(int target, int mode) {
	}

	public void glLineWidth(float width) {
	}

	public void glLoadIdentity() {
	}

	public void glMatrixMode(int mode) {
	}

	public void glMultMatrixd(double[] m, int offset) {
	}

	public void glPushMatrix() {
	}

	public void glPopMatrix() {
	}

	public void glRotated(double angle, double x, double y, double z) {
	}

	public void glShadeModel(int mode) {
	}

	public void glTranslated(double x, double y, double z) {
	}

	public void glVertex3d(double x, double y, double z) {
	}

	public void glViewport(int x, int y, int width, int height) {
	}
}
