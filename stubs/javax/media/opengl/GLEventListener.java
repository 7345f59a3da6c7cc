/*
 * Stand-in for the JOGL 1.1 OpenGL binding (javax.media.opengl.GLEventListener). Nothing is drawn.
 */
package javax.media.opengl;

import java.util.EventListener;

/**
 * Receives the drawing events of a GLAutoDrawable.
 */
public interface GLEventListener extends EventListener {
	public void init(GLAutoDrawable drawable);

	public void display(GLAutoDrawable drawable);

	public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height);

	public void displayChanged(GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged);
}
