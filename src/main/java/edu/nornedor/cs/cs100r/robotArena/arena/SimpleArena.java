package edu.nornedor.cs.cs100r.robotArena.arena;

import edu.nornedor.cs.cs100r.robotArena.CollisionHandler;
import edu.nornedor.cs.cs100r.robotArena.robot.Robot;
import edu.nornedor.cs.cs100r.util.Camera;
import edu.nornedor.cs.cs100r.util.StaticCamera;

import javax.media.opengl.GL;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * A box-shaped arena with a floor grid, a ceiling camera and one robot.
 *
 */
public class SimpleArena extends Arena {
	//code used to detect collisions
	protected CollisionHandler collisionHandler = new CollisionHandler();
    //coordinates for the first vertex of the arena
    public Point3d _p1;
    //coordinates for the second vertex of the arena
    public Point3d _p2;
    //camera looking at the arena from above
    public StaticCamera _ceilingCamera = new StaticCamera();
    /** set to true if grid should be drawn on the ground. **/ 
    protected boolean _drawGrid = true;
    /** when upda=ting coordinates, should I draw lines? **/
    protected boolean _drawTrails = true;


    /**
     * Default arena: box from (0,0,0) to (1,.1,1), a camera above it and one robot at (.7,0,.7).
     */
    public SimpleArena() {
    	// initialize to a box 1x.1x1; be sure to change this.
    	_p1 = new Point3d( 0., 0., 0.);
    	// _p2 must be assigned before the robot is added below, because add checks wall collisions
    	// against it. That robot opens the first XMLRPC port (8000).
    	_p2 = new Point3d( 1., .1 ,1.);
    	
        // we add a camera
        _ceilingCamera.setReferenceFrame( this);
        _ceilingCamera.setEye( 0.0, 0.5, 0.5);
        _ceilingCamera.setUp( 0.0, 1.0, 0.0);
        _ceilingCamera.setLookAt( 0., 0., 0.);
        
        // we add one robot; obviously this needs to be changed
        add( new Robot(this,
        		new Vector3d( .7, 0., .7), // translation
        		4.,  // rotation
        		.3, // initial speed 
        		.5, // rotation speed
        		true)); // attach webserver running on a unique port (8000).
        // for advanced applications of robots, create them without webServers...
    }
    

    /**
     * Floor at _p1.y plus four walls; no top face is drawn.
     */
    public void drawArena( GL gl) {
        // here we draw the floor and the walls as quads
        gl.glBegin(GL.GL_QUADS);
        // bottom
        gl.glColor3d( 0.7, 0.7, 0.7);
        gl.glVertex3d( _p1.x, _p1.y, _p1.z);
        gl.glVertex3d( _p2.x,_p1.y, _p1.z);
        gl.glVertex3d( _p2.x, _p1.y, _p2.z);
        gl.glVertex3d( _p1.x, _p1.y, _p2.z);
        gl.glColor3d(0.6,0.6,0.6);
        // left
        gl.glVertex3d( _p1.x, _p1.y, _p1.z);
        gl.glVertex3d( _p1.x, _p2.y, _p1.z);
        gl.glVertex3d( _p2.x, _p2.y, _p1.z);
        gl.glVertex3d( _p2.x, _p1.y, _p1.z);
        gl.glVertex3d( _p1.x, _p1.y, _p2.z);
        gl.glVertex3d( _p2.x, _p1.y, _p2.z);
        gl.glVertex3d( _p2.x, _p2.y, _p2.z);
        gl.glVertex3d( _p1.x, _p2.y, _p2.z);
        gl.glVertex3d(_p1.x, _p1.y, _p1.z);
        gl.glVertex3d(_p1.x, _p1.y, _p2.z);
        gl.glVertex3d(_p1.x, _p2.y, _p2.z);
        gl.glVertex3d(_p1.x, _p2.y, _p1.z);
        // right
        gl.glVertex3d(_p2.x, _p1.y, _p1.z);
        gl.glVertex3d(_p2.x, _p2.y, _p1.z);
        gl.glVertex3d(_p2.x, _p2.y, _p2.z);
        gl.glVertex3d(_p2.x, _p1.y, _p2.z);
        gl.glEnd();
        // Grid lines every .1 from _p1 up to, but not including, _p2. They are lifted slightly
        // above the floor so the floor quad does not hide them.
        if (_drawGrid) {
	        gl.glBegin(GL.GL_LINES );
	         gl.glColor3d(0.5,0.5,1.0);
	        for ( double x = _p1.x; x < _p2.x; x += .1) {
		        	gl.glVertex3d( x, _p1.y + .005, _p1.z);
		        	gl.glVertex3d( x, _p1.y + .005, _p2.z);
	        }
	        for ( double z = _p1.z; z < _p2.z; z += .1) {
	        	gl.glVertex3d( _p1.x, _p1.y + .0005, z);
	        	gl.glVertex3d( _p2.x, _p1.y + .0005, z);
	        }
	        // Four vertical corner lines, moved .001 inside the box.
	        gl.glVertex3d( _p1.x+.001, _p1.y, _p1.z+.001);
	        gl.glVertex3d( _p1.x+.001, _p2.y, _p1.z+.001);
	        gl.glVertex3d( _p2.x-.001, _p1.y, _p2.z-.001);
	        gl.glVertex3d( _p2.x-.001, _p2.y, _p2.z-.001);
	        gl.glVertex3d( _p2.x-.001, _p1.y, _p1.z+.001);
	        gl.glVertex3d( _p2.x-.001, _p2.y, _p1.z+.001);
	        gl.glVertex3d( _p1.x+.001, _p1.y, _p2.z-.001);
	        gl.glVertex3d( _p1.x+.001, _p2.y, _p2.z-.001);
	        gl.glEnd();
        }
        // Trails are drawn after the walls and grid.
        if (_drawTrails ) {
        	for (Robot r: _robots) {
        		r.drawLines( gl );
        	}
        }
    }

    public Camera getMainCamera() {
        return _ceilingCamera;
    }
    
    float t = 0.f;

    /**
    *
    * updates a scene
    *
    * @param dT   amount of time that elapsed since the last udpate
    */
    public void update(float dT)  {
    	// for each robot, see what needs to happen
    	for (int i = 0; i < _robots.size(); i++  ) {
    		Robot r = _robots.get( i );
    		// Drive commands hold the robot's lock, so one never lands in the middle of its step.
    		synchronized (r) {
    		// Candidate step of speed * dT along the robot's local x axis, e.g. .3 * .1 = .03.
    		Vector3d v = new Vector3d( r.speed * dT, 0., 0. );
    		Vector3d u = new Vector3d();
    		r.getTranslation( u );
    		// Outside pong mode the heading turns before r.transform(v), so the step uses the new one.
    		if (!pong) r.setRotation(r.currentRotation + r.rotationSpeed * dT);
    		r.transform( v );
    		v.add(u);
    		// Throwaway robot at the candidate position, used only for the collision test; false
    		// means it opens no server port.
    		Robot test = new Robot(this, v, 0., 0., 0., false);
    		boolean collided = false;
    		// does it hit a wall?
    		if (collisionHandler.hasCollided(test, _p2)) {
    			// then bounce or freeze
    			
    			if (pong) {
        			// negate speed
        			r.speed = -r.speed;
        			// In pong mode the robot reverses, but it does not move this frame.
        			collided = true;
        		}
    			else {
    			// othwerise freeze!
    			r.freeze();
    			collided = true;
    			}
    		}
    		
    		if (!collided) {
        		if (pong) {
        			r.setRotation(r.currentRotation + r.rotationSpeed * dT);
        		}
        		
        		// The distance counts against toGo whatever the sign of speed.
        		double went = Math.abs(r.speed) * dT;
        		r.distanceTraveled += went;
        		r.toGo -= went;
        		// toGo starts at TOGODEF (-1000) when there is no limit, so the first test keeps
        		// an unlimited robot moving. A limited robot moves while toGo > 0: with toGo .05
        		// and steps of .03, it moves once and then freezes.
        		if (r.toGo-Robot.TOGODEF < .01 // basically toGo == TOGODEF
        				|| r.toGo > 0) {
	        			r.setTranslation( v );
	        			// remember the point
	        			Point3d p = new Point3d();
	        			p.add( v );
	        			// Every accepted position is kept in points1 for drawLines.
	        			r.points1.add( p );
        		}
        		else {
    			   // don't set the translation; it already arrived
    				r.freeze();
    				
    			}
    			
    		}
    		
    		}
    	}
    }

    /**
     * if there are no collisions, then add rob, otherwise return false
     */
    public boolean add( Robot rob ) {
    	// Rejected robots are not stored, but any server started by their constructor is already
    	// running.
    	if (collisionHandler.hasCollided(rob, _p2)) return false;
    	for (int j = 0; j < _objects.size(); j++) {
    		if (collisionHandler.hasCollided(rob, _objects.get(j))) return false;
    	}
    	 
    	_objects.add(rob);
    	_robots.add(rob);
    	return true;
    }
   
}
