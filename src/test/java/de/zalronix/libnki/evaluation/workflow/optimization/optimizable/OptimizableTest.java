/*
 * Checks when each optimizable reports an improvement and whether the search should go on:
 * MaxOptimizable goes on while values improve or stay within its epsilon of the best and stops
 * once a value nears its target, while TokenizerOptimizable goes on even after a worse value.
 */
package de.zalronix.libnki.evaluation.workflow.optimization.optimizable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OptimizableTest {

	@Test
	public void maxOptimizableGoesOnWhileImprovingOrWithinEpsilon() {
		MaxOptimizable optimizable = new MaxOptimizable(0.05, 1.0);

		OptimizableResult first = optimizable.update(0.5);
		assertTrue(first.hasImproved());
		assertTrue(first.doContinue());

		// 0.47 is 0.03 below the best 0.5, inside the epsilon 0.05, so the search goes on and the
		// best stays 0.5.
		OptimizableResult withinEpsilon = optimizable.update(0.47);
		assertFalse(withinEpsilon.hasImproved());
		assertTrue(withinEpsilon.doContinue());
		assertEquals(0.5, withinEpsilon.bestObservedValue(), 0);

		// 0.3 is 0.2 below the best, outside the epsilon, so the search stops.
		OptimizableResult worse = optimizable.update(0.3);
		assertFalse(worse.hasImproved());
		assertFalse(worse.doContinue());
	}

	@Test
	public void maxOptimizableStopsNearTheTarget() {
		OptimizableResult result = new MaxOptimizable(0.05, 1.0).update(0.99995);
		assertTrue(result.hasImproved());
		assertFalse(result.doContinue());
	}

	@Test
	public void tokenizerOptimizableAlwaysGoesOn() {
		TokenizerOptimizable optimizable = new TokenizerOptimizable();
		assertTrue(optimizable.update(0.5).doContinue());
		OptimizableResult worse = optimizable.update(0.1);
		assertFalse(worse.hasImproved());
		assertTrue(worse.doContinue());
		assertEquals(0.5, worse.bestObservedValue(), 0);
	}
}
