package edu.nornedor.cs.cs100r.util;

import java.util.HashSet;

import javax.media.opengl.GL;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Base class for any transformable objects.
 */

public class Transformable {
    Matrix4d m_transformation;
    double[] m_matrix;
    
    Matrix4d m_temporary;
    private AxisAngle4d m_rotation = new AxisAngle4d();
    
    HashSet<TransformationListener> m_listeners;    

    /**
     * Default constructor, which sets the transformation to the identity matrix.
     */
    public Transformable() {
        m_transformation = new Matrix4d();
        m_matrix = new double[16];
        m_temporary = new Matrix4d();
        m_transformation.setIdentity();
        m_listeners = new HashSet<TransformationListener>();
    }
    
    /**
     * Set the transformation to be equal to that of some other Transformable.
     * @param other Transformable whose transformation is copied
     */
    public void copy(Transformable other) {
        // Only the matrix is copied; this object's own listeners stay as they are and are
        // notified.
        m_transformation.set(other.m_transformation);
        notifyListeners();
    }
    
    /** 
     * Set the scaling applied to the object. 
     * @param amt Scale factor
     */
    public void setScale(double amt) {
        // Factors out the current scale and applies amt, keeping rotation and translation.
        m_transformation.setScale(amt);
        notifyListeners();
    }
    
    /**
     * Update the rotation transform with the given rotation axis angle.
     * 
     * @param axis
     *            Rotation axis
     * @param angle
     *            Angle
     */
    public void setRotation(Vector3d axis, double angle) {
        m_rotation.set(axis, angle);
        // Matrix4d.setRotation replaces only the upper 3x3 and keeps the current scale and
        // translation.
        m_transformation.setRotation(m_rotation);
        notifyListeners();
    }    

    /**
     * Set the given translation.
     * 
     * @param x x-coordinate of translation vector
     * @param y y-coordinate of translation vector
     * @param z z-coordinate of translation vector
     */
    public void setTranslation(double x, double y, double z) {
        m_transformation.setTranslation(new Vector3d(x, y, z));
        notifyListeners();
    }

    /**
     * Set the given translation.
     * 
     * @param x Translation vector
     */
    public void setTranslation(Vector3d x) {
        m_transformation.setTranslation(x);
        notifyListeners();
    }

    /**
     * Apply a custom transform by multiplying to the existing one.
     * 
     * @param m Transformation matrix
     */
    public void mul(Matrix4d m) {
        // Postmultiplies, so m acts first, in the object's local frame, before the existing
        // transform.
        m_transformation.mul(m);
        notifyListeners();
    }
    
    /**
     * Get the translation component of this transformation.
     * 
     * @param x_out Output translation vector.
     */
    public void getTranslation(Vector3d x_out) {
        // Column 3 holds the translation in vecmath's row-major fields.
        x_out.x = m_transformation.m03;
        x_out.y = m_transformation.m13;
        x_out.z = m_transformation.m23;
    }

    /**
     * Transform a given vector using this transformation. This is useful for
     * transforming directional stuff in the scene.
     * 
     * @param x Vector to transform in place
     */
    public void transform(Vector3d x) {
        // Matrix4d.transform on a Vector3d ignores translation; the Point3d overload below applies
        // it.
        m_transformation.transform(x);
    }

    /**
     * Transform a given point using this transformation. This is useful for
     * transforming points in the scene.
     * 
     * @param x Point to transform in place
     */
    public void transform(Point3d x) {
        m_transformation.transform(x);
    }

    /**
     * Apply the transform to the current gl matrix.
     * 
     * @param gl OpenGL device
     */
    public void apply(GL gl) {
        gl.glMatrixMode(GL.GL_MODELVIEW);
        // vecmath fields are row-major and OpenGL reads columns, so the matrix is copied
        // transposed.
        m_matrix[0] = m_transformation.m00;
        m_matrix[1] = m_transformation.m10;
        m_matrix[2] = m_transformation.m20;
        m_matrix[3] = m_transformation.m30;
        m_matrix[4] = m_transformation.m01;
        m_matrix[5] = m_transformation.m11;
        m_matrix[6] = m_transformation.m21;
        m_matrix[7] = m_transformation.m31;
        m_matrix[8] = m_transformation.m02;
        m_matrix[9] = m_transformation.m12;
        m_matrix[10] = m_transformation.m22;
        m_matrix[11] = m_transformation.m32;
        m_matrix[12] = m_transformation.m03;
        m_matrix[13] = m_transformation.m13;
        m_matrix[14] = m_transformation.m23;
        m_matrix[15] = m_transformation.m33;
        // Multiplies onto the current modelview matrix without saving it; draw supplies the push
        // and pop.
        gl.glMultMatrixd(m_matrix, 0);
    }

    /**
     * Add a listener to the transformation.
     * 
     * @param listener Listener that needs to be added to this transformation.
     */
    public void addListener(TransformationListener listener) {
        // Adding the same listener twice keeps one entry, so it is notified once.
        m_listeners.add(listener);
    }
    
    /**
     * Remove a listener from the transformation.
     * 
     * @param listener Listener that needs to be removed from this transformation.
     */
    public void removeListener(TransformationListener listener) {
        if (m_listeners.contains(listener)) {
            m_listeners.remove(listener);
        }
    }
    
    protected void notifyListeners() {
        // Listeners must not add or remove listeners on this object from updateTransformation, or
        // the HashSet iterator throws ConcurrentModificationException. The order of calls is
        // unspecified.
        for (TransformationListener listener : m_listeners) {
            listener.updateTransformation(this);
        }
    }
    
    
    /**
     * Base class virtual function. This is the function that derived classes 
     * should implement.
     * 
     * @param gl OpenGL device
     */
    protected void drawObject(GL gl) {    
    }
    
    /**
     * Draw the object, first applying apply(gl).
     * 
     * @param gl OpenGL device
     */
    public void draw(GL gl) {
        gl.glMatrixMode(GL.GL_MODELVIEW);
        // The push and pop pair keeps this object's transform from reaching later draws.
        gl.glPushMatrix();
        apply(gl);        
        // drawObject runs with this object's transform already on the modelview stack.
        drawObject(gl); 
        gl.glPopMatrix();
    }
}
