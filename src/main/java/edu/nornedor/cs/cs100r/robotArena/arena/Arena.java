package edu.nornedor.cs.cs100r.robotArena.arena;

import edu.nornedor.cs.cs100r.robotArena.robot.Robot;
import edu.nornedor.cs.cs100r.util.Camera;
import edu.nornedor.cs.cs100r.util.Transformable;

import java.util.ArrayList;
import java.util.List;

import javax.media.opengl.GL;

/**
 * Robot arena object.
 *
 */
public abstract class Arena extends Transformable {
	/** set to true if robots should not stop when they collide (i.e. in pong mode). **/
		protected boolean pong = false;
		
		/** return true if pong mode is on. **/
		public boolean getPong() {
			return pong;
		}
		
		/** set pong mode **/
		public void setPong(boolean value) {
			pong = value;
		}
		
		
	// list of objects in the box
    protected List<ArenaObject> _objects = new ArrayList<ArenaObject>();
    /** list of the robots in the arena **/
    protected List<Robot> _robots = new ArrayList<Robot>();
    
    /** return the number of objects in the arena **/
    public int getNumObjects()  {
    	return _objects.size();
    }
    
    /** return a specific object (0 indexed) **/
    public ArenaObject getArenaObjectAt(int i) {
    	return _objects.get(i);
    }
    
    /** return the number of robots in the arena **/
    public int getNumRobots() {
    	return _robots.size();
    }
    
    /** get a specific robot, 0 indexed, within the arena. **/
    public Robot getRobotAt(int i) {
    	return _robots.get(i);
    }

    public abstract void drawArena(GL gl);

    public abstract Camera getMainCamera();

    /**
     * updates the scene
     *
     * @param dT   -  amount of time that elapsed since the last udpate
     */
    public abstract void update(float dT);

    @Override
    public void draw(GL gl) {
        // The push here and the pop at the end leave the caller's modelview matrix as it was after
        // the arena transform is applied.
        gl.glMatrixMode(GL.GL_MODELVIEW);
        gl.glPushMatrix();
        apply(gl);

        drawArena(gl);
        for (ArenaObject object: _objects) {
            // Each object gets its own push/pop so one object's transform does not carry over to
            // the next.
            gl.glPushMatrix();
            object.draw(gl);
            gl.glPopMatrix();
        }
        gl.glPopMatrix();
    }


    /**
    * add an object
    */
    public boolean add(ArenaObject obj) {
    	// The cast sends robots through add(Robot), so a subclass override of add(Robot) also
    	// applies here.
    	if (obj instanceof Robot) {
    		return add((Robot) obj);
    	}
    	else {
    		_objects.add(obj);
    	}
    	return true;
    }
    
    public boolean add(Robot rob) {
    	_objects.add(rob);
    	_robots.add(rob);
    	return true;
    }

}
