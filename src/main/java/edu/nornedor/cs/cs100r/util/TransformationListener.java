package edu.nornedor.cs.cs100r.util;

/**
 * Interface for listeners that need to know when a transformation changes.
 */
public  interface TransformationListener {
    /**
     * Inform that the given transformation has changed.
     * @param t Changed transformation
     */
    public void updateTransformation(Transformable t);
}
