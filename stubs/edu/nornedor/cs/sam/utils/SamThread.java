// Stand-in for the stack machine library (SaM), written for this project from its callers.
package edu.nornedor.cs.sam.utils;

/**
 * A thread that does its work in execute() and reports to a parent through threadEvent.
 */
public abstract class SamThread extends Thread {
	/**
	 * Receives the events of a SamThread.
	 */
	public interface ThreadParent {
		/**
		 * @param status what happened (1 is sent when execute throws an exception)
		 * @param extra the thrown exception for status 1, otherwise whatever the thread sends
		 */
		public void threadEvent(int status, Object extra);
	}

	private ThreadParent parent;

	private volatile boolean interruptRequested = false;

	/**
	 * @param parent (ThreadParent) Receiver of this thread's events
	 */
	public SamThread(ThreadParent parent) {
		this.parent = parent;
	}

	/**
	 * @return The receiver of this thread's events
	 */
	public ThreadParent getParent() {
		return parent;
	}

	/**
	 * @return True once requestInterrupt has been called
	 */
	public boolean interruptRequested() {
		return interruptRequested;
	}

	/**
	 * Asks execute to stop at its next check of interruptRequested.
	 */
	public void requestInterrupt() {
		interruptRequested = true;
	}

	/**
	 * Runs execute, sending event 1 with the exception if it throws one.
	 */
	@Override
	public void run() {
		try {
			execute();
		}
		catch (Exception e) {
			parent.threadEvent(1, e);
		}
	}

	/**
	 * The work of this thread.
	 *
	 * @throws Exception If the work fails
	 */
	public abstract void execute() throws Exception;
}
