/*
 * Decides whether a robot touches another arena object using only positions: the robot's
 * translation is compared against a box's four transformed edges or against another robot's
 * translation. The ArenaObject overload dispatches by runtime type, and the point overload reuses
 * the box test. Each test keeps no state and returns as soon as a distance falls within its
 * threshold.
 */
package edu.nornedor.cs.cs100r.robotArena;

import edu.nornedor.cs.cs100r.robotArena.arena.ArenaBox;
import edu.nornedor.cs.cs100r.robotArena.arena.ArenaObject;
import edu.nornedor.cs.cs100r.robotArena.robot.Robot;

import java.util.ArrayList;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class CollisionHandler {

	public boolean hasCollided(Robot object1, ArenaObject object2) {
		
		
		// Casting picks the overload at compile time, so this chain is what routes a general
		// ArenaObject to the box or robot test; any other subtype counts as no collision.
		if(object2 instanceof ArenaBox){
			return hasCollided(object1, (ArenaBox) object2);
		} else if(object2 instanceof Robot) {
			return hasCollided(object1, (Robot) object2);
		} else {
			} return false;
		
		
	}
	
	
	public boolean hasCollided(Robot object1, ArenaBox object2) {
		// Checks the robot's distance to each of the four edges of the box
		ArrayList<Point3d> p1List = new ArrayList <Point3d>();
		ArrayList<Point3d> p2List = new ArrayList <Point3d>();
		
		Point3d origin = new Point3d(0,0,0);
		// The corners are built in the box's own frame, spanning x and z from 0 to _p2 with y held
		// at 0, and then passed through the box's transform so the edges are in world coordinates.
		Point3d top = new Point3d(0, 0, object2._p2.getZ());
		Point3d corner = new Point3d(object2._p2.getX(), 0, object2._p2.getZ());
		Point3d side = new Point3d(object2._p2.getX(), 0, 0);
		
		object2.transform(origin);
		object2.transform(top);
		object2.transform(corner);
		object2.transform(side);
		
		
		// The two lists hold one edge at each index, and the four pairs close the loop origin,
		// top, corner, side, back to origin.
		p1List.add(origin);
		p2List.add(top);
		
		p1List.add(top);
		p2List.add(corner);
		
		p1List.add(corner);
		p2List.add(side);
		
		p1List.add(side);
		p2List.add(origin);
		double distance;
		for(int i = 0; i < p1List.size(); i++){
			double vx = p1List.get(i).getX() - p2List.get(i).getX();
			double vy = p1List.get(i).getY() - p2List.get(i).getY();
			double vz = p1List.get(i).getZ() - p2List.get(i).getZ();
			// Because both differences are negated, lineSeg runs from p1 to p2 and botSeg from p1
			// to the robot.
			Vector3d lineSeg = new Vector3d(-1*(vx), -1*(vy), -1*(vz));
			Vector3d botLoc = new Vector3d();
			object1.getTranslation(botLoc);
			vx = p1List.get(i).getX() - botLoc.getX();
			vy = p1List.get(i).getY() - botLoc.getY();
			vz = p1List.get(i).getZ() - botLoc.getZ();
			Vector3d botSeg = new Vector3d(-1*(vx), -1*(vy), -1*(vz));
			// t is where the robot projects onto the edge: 0 at p1 and 1 at p2. Outside [0,1], the
			// nearest point is the endpoint on that side. An edge of zero length takes t = 0.
			double t = lineSeg.dot(lineSeg) == 0 ? 0 : lineSeg.dot(botSeg)/(lineSeg.dot(lineSeg));
			distance = 0;
			if(t <= 0){
				distance = botSeg.length();
			}
			// Example: for the edge (0,0,0) to (1,0,0) with the robot at (0.5,0,0.02), t = 0.5,
			// the nearest point is (0.5,0,0), and the distance is 0.02, which is within 0.05, so
			// the method returns true.
			if(t > 0 && t < 1){
				Point3d linePoint = new Point3d((p1List.get(i).getX() + t*lineSeg.getX()) ,(p1List.get(i).getY() + t*lineSeg.getY() ), (p1List.get(i).getZ()+ t*lineSeg.getZ()));
				Vector3d w = new Vector3d((botLoc.getX()-linePoint.getX()) ,(botLoc.getY()-linePoint.getY() ), (botLoc.getZ()-linePoint.getZ()));
				distance = w.length();
			}
			if(t >= 1){
				Vector3d w = new Vector3d((botLoc.getX()-p2List.get(i).getX()) ,(botLoc.getY()-p2List.get(i).getY() ), (botLoc.getZ()-p2List.get(i).getZ()));
				distance = w.length();
			}
			if(distance <= .05){
				return true;
			}
		}
		return false;
	}

	public Boolean hasCollided(Robot object1, Robot object2) {
		Vector3d firstTranslation = new Vector3d();
		Vector3d secondTranslation = new Vector3d();
		object1.getTranslation(firstTranslation);
		object2.getTranslation(secondTranslation);
		
		Point3d firstPoint = new Point3d(firstTranslation.getX(), firstTranslation.getY(), firstTranslation.getZ());
		Point3d secondPoint = new Point3d(secondTranslation.getX(), secondTranslation.getY(), secondTranslation.getZ());
		
		
		double distance = firstPoint.distance(secondPoint);
		// Two robots collide when their translations are strictly closer than 0.1, measured over
		// all three coordinates.
		if (distance < .1) {
			return true;
		} else {
			return false;
		}
	}

	public Boolean hasCollided(Robot object1, Point3d point) {
		// Treats the point as a degenerate box
		Vector3d v = new Vector3d(point.getX(), point.getY(), point.getZ());
		// The point becomes the first vector of a new ArenaBox, with a zero second vector and a
		// zero last argument, and the box-edge test then measures the robot against that box.
		ArenaBox b = new ArenaBox(v, new Vector3d(0,0,0), 0);
		return hasCollided(object1, b);
	}

}
