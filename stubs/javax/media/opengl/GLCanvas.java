/*
 * Stand-in for the JOGL 1.1 OpenGL binding (javax.media.opengl.GLCanvas): a plain AWT canvas that
 * calls its listeners like the real one, with OpenGL calls that do nothing, so nothing is drawn.
 */
package javax.media.opengl;

import java.awt.Canvas;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * An AWT canvas that calls each listener's init once and reshape when it gets a size, and
 * display on display().
 */
public class GLCanvas extends Canvas implements GLAutoDrawable {
	private static final long serialVersionUID = 1L;

	private final GL gl = new GL();
	private final List<GLEventListener> listeners = new ArrayList<GLEventListener>();
	private boolean initialized = false;

	public GLCanvas() {
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				sizeChanged();
			}

			public void componentShown(ComponentEvent e) {
				sizeChanged();
			}
		});
	}

	private void sizeChanged() {
		if (!initialized) {
			initialized = true;
			for (GLEventListener l : listeners) {
				l.init(this);
			}
		}
		for (GLEventListener l : listeners) {
			l.reshape(this, 0, 0, getWidth(), getHeight());
		}
	}

	public GL getGL() {
		return gl;
	}

	public void addGLEventListener(GLEventListener listener) {
		listeners.add(listener);
	}

	public void setAutoSwapBufferMode(boolean onOrOff) {
	}

	/** calls each listener's display **/
	public void display() {
		for (GLEventListener l : listeners) {
			l.display(this);
		}
	}

	public void swapBuffers() {
	}
}
