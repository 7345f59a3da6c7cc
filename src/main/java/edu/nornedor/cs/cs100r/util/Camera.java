package edu.nornedor.cs.cs100r.util;

import javax.media.opengl.GL;

/**
 * OpenGL interface for setting up a camera viewing matrix. To set up a camera,
 * derived classes should load up the Modelview matrix. Dependencies should be
 * handled by the derived class. This is a high-level interface that should be
 * used in an active rendering loops to modify the camera state.
 */
public interface Camera {

	/**
	 * Update OpenGL model view matrix by loading up modelview matrix with
	 * camera-specific transformation.
	 * 
	 * @param gl OpenGL device
	 */
	public void apply(GL gl);
}
