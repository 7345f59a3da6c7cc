/*
 * Connects the GL canvas to the arena and a trackball camera: the canvas calls display and
 * reshape, UpdateThread calls update, and mouse drags move the camera. display and update are
 * synchronized on this handler, as is robot placement in EnterTheArena, so the arena is never
 * drawn while it is being stepped or changed. reshape stores the canvas size that the trackball
 * needs and rebuilds the projection.
 */
package edu.nornedor.cs.cs100r.robotArena;

import edu.nornedor.cs.cs100r.robotArena.arena.Arena;
import edu.nornedor.cs.cs100r.util.TrackballCamera;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCanvas;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.glu.GLU;
import javax.vecmath.AxisAngle4d;

public class MainEventHandler implements GLEventListener, KeyListener, MouseListener,
  MouseMotionListener
{
  Arena _arena;

  GLCanvas _canvas;

  TrackballCamera _camera = new TrackballCamera();

  protected GLU _glu = null;

  /**
   * The canvas size and the last mouse y are replaced by reshape and by drag events; the defaults
   * matter only before the first reshape.
   */
  double _width = 640, _height = 480, _lastMouseY = 0.0;

  /**
   * This stays false until a drag event has recorded _lastMouseY, so the first zoom step of each
   * drag does not compare against a stale y.
   */
  boolean _mouseValid = false;

  public MainEventHandler(Arena arena, GLCanvas canvas) {
    _arena = arena;
    _canvas = canvas;

    canvas.addGLEventListener(this);
    canvas.addKeyListener(this);
    canvas.addMouseListener(this);
    canvas.addMouseMotionListener(this);

    // Initialize camera position
    _camera.setTarget(0.5, 0, 0.5);
    _camera.setRotation(new AxisAngle4d(1, 0, 0, Math.PI / 4));
  }

  /**
   * Initializes OpenGL.
   * 
   * @param gl
   *          OpenGL context.
   */
  public void initGL(GL gl) {
    gl.glShadeModel(GL.GL_SMOOTH);

    gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

    gl.glEnable(GL.GL_DEPTH_TEST);
    // LEQUAL lets a fragment at the same depth as one already drawn still pass the test.
    gl.glDepthFunc(GL.GL_LEQUAL);

    gl.glHint(GL.GL_PERSPECTIVE_CORRECTION_HINT, GL.GL_NICEST);

    gl.glLineWidth(2);
  }

  /**
   * Renders the scene.
   * 
   * @param target
   *          Drawable to render into.
   */
  public synchronized void display(GLAutoDrawable target) {
    GL gl = target.getGL();

    // Both buffers are cleared on each frame before the camera and the arena draw; the swap
    // happens in UpdateThread.
    gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
    // Apply camera transformation
    _camera.apply(gl);

    _arena.draw(gl);
  }

  /**
   * Called from <code>UpdateThread</code>: it advances the parts of the
   * scene that require repeating calculations over time.
   * 
   * @param delta
   *          Time elapsed since last call.
   */
  public synchronized void update(float delta) {

    _arena.update(delta);

  }

  // Implementation for GLEventListener

  public void displayChanged(GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged) {
  }

  public void init(GLAutoDrawable drawable) {
  }

  public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
    if (_glu == null) {
      _glu = new GLU();
    }

    GL gl = drawable.getGL();
    // GL state is set here rather than in init, so it is applied again each time the canvas is
    // resized.
    initGL(gl);

    _width = width;
    _height = height;

    gl.glViewport(x, y, width, height);

    // Setup Projection Matrix
    gl.glMatrixMode(GL.GL_PROJECTION);
    gl.glLoadIdentity();
    // The aspect ratio follows the new size, with a 60-degree vertical field of view and depth
    // running from 0.1 to 100.
    _glu.gluPerspective(60.0, (float) width / height, 0.1f, 100.0);
    // Reset to Model View Matrix
    gl.glMatrixMode(GL.GL_MODELVIEW);
    gl.glLoadIdentity();
  }

  public void keyPressed(KeyEvent event) {
  }

  public void keyReleased(KeyEvent event) {
  }

  public void keyTyped(KeyEvent event) {
  }

  public void mouseClicked(MouseEvent event) {
  }

  public void mouseEntered(MouseEvent event) {
  }

  public void mouseExited(MouseEvent event) {
  }

  public void mousePressed(MouseEvent event) {
  }

  public void mouseReleased(MouseEvent event) {
    // Ending a drag releases the trackball and marks the stored y as stale for the next drag.
    _camera.trackballRelease();
    _mouseValid = false;
  }

  public void mouseMoved(MouseEvent event) {
  }

  public void mouseDragged(MouseEvent event) {
    // Zoom
    if ((event.getModifiersEx() & MouseEvent.BUTTON2_DOWN_MASK) > 0) {
      if (_mouseValid) {
        double r = _camera.getRadius();
        // Each pixel of vertical drag changes the radius by 0.01, so dragging 50 pixels down adds
        // 0.5.
        r += (event.getY() - _lastMouseY) / 100.0;
        _camera.setRadius(r);
      }
      // Track ball
    } else if ((event.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) > 0) {
      _camera.trackballMouse(event.getX(), event.getY(), _width, _height);
    }

    _lastMouseY = event.getY();
    _mouseValid = true;
  }
}
