/*
 * Tracks the highest metric seen, the same way as MaxOptimizable, but every result it returns has
 * doContinue set to true.
 */
package de.zalronix.libnki.evaluation.workflow.optimization.optimizable;

import org.apache.commons.math3.stat.StatUtils;

public class TokenizerOptimizable implements Optimizable {

	private double bestObservedTargetValue;

	public TokenizerOptimizable() {
		bestObservedTargetValue = Double.NEGATIVE_INFINITY;
	}

	@Override
	public OptimizableResult update(double metric) {
		// Compared before the maximum is raised, so a metric equal to the best counts as no
		// improvement.
		final boolean hasImproved = metric > bestObservedTargetValue;
		bestObservedTargetValue = StatUtils.max(new double[] { bestObservedTargetValue, metric });
		return new OptimizableResult(hasImproved, true, bestObservedTargetValue, metric);
	}

}
