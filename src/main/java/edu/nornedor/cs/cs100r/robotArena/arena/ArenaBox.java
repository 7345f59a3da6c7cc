/*
 * Draws a solid red box from the local origin to the corner _p2, placed in the arena by a
 * translation and a turn about the y axis set in the constructor. Its six faces are emitted as
 * quads in one begin/end block, with red shades from 0.7 to 1.0 to tell the faces apart.
 */
package edu.nornedor.cs.cs100r.robotArena.arena;

import javax.media.opengl.GL;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

public class ArenaBox extends ArenaObject {
    //coordinates
    public Tuple3d _p2 = new Vector3d();
    //rotation
    double currentRotation;
    
    /**
     * _p2 keeps the caller's tuple by reference, so later changes to that tuple reshape the box.
     */
    public ArenaBox(Tuple3d p2, Vector3d translation, double rotation) {
    	_p2 = p2;
    	setTranslation(translation);
    	setRotation(rotation);
    }

    @Override
    protected void drawObject(GL gl) {
		// Every four vertices form one quad; each face fixes one axis at 0 or at the matching _p2
		// coordinate.
		gl.glBegin(GL.GL_QUADS);
		// bottom left square
		gl.glColor3d(0.7, 0.0, 0.0);
		gl.glVertex3d(0, 0, 0);
		gl.glVertex3d(_p2.x, 0, 0);
		gl.glVertex3d(_p2.x, 0, _p2.z);
		gl.glVertex3d(0, 0, _p2.z);
		gl.glColor3d(0.7,0.0,0.0);
		//bottom right square
		gl.glVertex3d(0, 0, 0);
		gl.glVertex3d(0, _p2.y, 0);
		gl.glVertex3d(_p2.x, _p2.y, 0);
		gl.glVertex3d(_p2.x, 0, 0);
		gl.glColor3d(0.7,0.0,0.0);
		//upper square
		gl.glVertex3d(0, 0, _p2.z);
		gl.glVertex3d(_p2.x, 0, _p2.z);
		gl.glVertex3d(_p2.x, _p2.y, _p2.z);
		gl.glVertex3d(0, _p2.y, _p2.z);
		gl.glColor3d(0.8,0.0,0.0);
		//left square
		gl.glVertex3d(0, 0, 0);
		gl.glVertex3d(0, 0, _p2.z);
		gl.glVertex3d(0, _p2.y, _p2.z);
		gl.glVertex3d(0, _p2.y, 0);
		//right square
		gl.glColor3d(0.8,0.0,0.0);
		gl.glVertex3d(_p2.x, 0, 0);
		gl.glVertex3d(_p2.x, _p2.y, 0);
		gl.glVertex3d(_p2.x, _p2.y, _p2.z);
		gl.glVertex3d(_p2.x, 0, _p2.z);
		//front square
		gl.glColor3d(1.0,0.0,0.0);
		gl.glVertex3d(0, _p2.y, 0);
		gl.glVertex3d(_p2.x, _p2.y, 0);
		gl.glVertex3d(_p2.x, _p2.y, _p2.z);
		gl.glVertex3d(0, _p2.y,_p2.z);

		gl.glEnd();

    }

    /**
     * Sets the rotation of this box about the y axis.
     *
     * @param angle double
     */
    public void setRotation( double angle) {
    	// Recording the angle lets callers read the current heading back.
    	currentRotation = angle;
        super.setRotation( new Vector3d( 0.0, 1.0, 0.0), angle);
    }
}
