/*
 * Stand-in for the JOGL 1.1 OpenGL binding (javax.media.opengl.glu.GLUquadric). Nothing is drawn.
 */
package javax.media.opengl.glu;

/**
 * A handle for the quadric drawing calls of GLU.
 */
public interface GLUquadric {
}
