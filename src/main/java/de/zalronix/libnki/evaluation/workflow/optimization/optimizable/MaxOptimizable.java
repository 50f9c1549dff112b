/*
 * Keeps the highest metric passed to update and decides on each call whether optimization should
 * continue. update tests for improvement against the old maximum, then raises the maximum, and
 * only after that runs the stop rule, which reads the new maximum.
 */
package de.zalronix.libnki.evaluation.workflow.optimization.optimizable;

import org.apache.commons.math3.stat.StatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MaxOptimizable implements Optimizable {

	private final static Logger LOGGER = LoggerFactory.getLogger(MaxOptimizable.class);

	private double epsilon;
	private double targetValue;
	/**
	 * Starts at negative infinity, so the first finite metric always counts as an improvement.
	 */
	private double maxObserved;

	public MaxOptimizable(double epsilon, double targetValue) {
		this.epsilon = epsilon;
		this.targetValue = targetValue;
		this.maxObserved = Double.NEGATIVE_INFINITY;
	}

	@Override
	public OptimizableResult update(double metric) {
		final boolean hasImproved = metric > maxObserved;
		maxObserved = StatUtils.max(new double[] { maxObserved, metric });
		return new OptimizableResult(hasImproved, continueOptimization(metric, hasImproved), maxObserved, metric);
	}

	private boolean continueOptimization(final double currentValue, final boolean hasImproved) {
		boolean continueOptimization = false;

		// Reaching the target within 1e-4 stops the run, even when the metric is also a new
		// maximum.
		if (Math.abs(targetValue - currentValue) < 1.0e-4) {
			continueOptimization = false;
			LOGGER.debug("Stopping optimization: target value is with {} (nearly) obtained.", currentValue);
		} else if (hasImproved) {
			continueOptimization = true;
			LOGGER.debug("Continuing optimization: increased value to {}.", maxObserved);
		} else if (Math.abs(maxObserved - currentValue) <= epsilon) {
			continueOptimization = true;
			LOGGER.debug("Continuing optimization: change too small.");
		}

		return continueOptimization;
	}
}
