/*
 * Stand-in for the JOGL 1.1 OpenGL binding (javax.media.opengl.GLAutoDrawable): only the member
 * the arena code calls. Nothing is drawn.
 */
package javax.media.opengl;

/**
 * A surface that hands its OpenGL calls to its listeners.
 */
public interface GLAutoDrawable {
	/** the OpenGL calls for this drawable **/
	public GL getGL();
}
