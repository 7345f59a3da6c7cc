/*
 * Common base type for everything stored and drawn in an arena.
 */
package edu.nornedor.cs.cs100r.robotArena.arena;

import edu.nornedor.cs.cs100r.util.Transformable;

public abstract class ArenaObject extends Transformable {
    public ArenaObject() {
    }

}
