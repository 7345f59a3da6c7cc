// Stand-in for the stack machine library (SaM), written for this project from its callers.
package edu.nornedor.cs.sam.utils;

/**
 * What one step of a program run looked like.
 */
public class ProgramState {
	private int step;

	private int stackSize;

	/**
	 * @param step Number of the step, from 0
	 * @param stackSize Number of cells on the stack after the step
	 */
	public ProgramState(int step, int stackSize) {
		this.step = step;
		this.stackSize = stackSize;
	}

	/**
	 * @return Number of the step, from 0
	 */
	public int getStep() {
		return step;
	}

	/**
	 * @return Number of cells on the stack after the step
	 */
	public int getStackSize() {
		return stackSize;
	}
}
