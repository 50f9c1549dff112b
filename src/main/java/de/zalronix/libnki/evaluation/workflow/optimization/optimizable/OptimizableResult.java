/*
 * Immutable outcome of one update call. It holds whether the metric improved, whether to continue,
 * the best value so far and the metric just given.
 */
package de.zalronix.libnki.evaluation.workflow.optimization.optimizable;

public final class OptimizableResult {

	private final boolean hasImproved;
	/**
	 * False tells the caller to stop optimizing.
	 */
	private final boolean doContinue;
	private final double bestObservedValue;
	private final double currentValue;

	public OptimizableResult(boolean hasImproved, boolean doContinue, double bestObservedValue, double currentValue) {
		this.hasImproved = hasImproved;
		this.doContinue = doContinue;
		this.bestObservedValue = bestObservedValue;
		this.currentValue = currentValue;
	}

	public boolean hasImproved() {
		return hasImproved;
	}

	public boolean doContinue() {
		return doContinue;
	}

	public double bestObservedValue() {
		return bestObservedValue;
	}

	public double currentValue() {
		return currentValue;
	}

}
