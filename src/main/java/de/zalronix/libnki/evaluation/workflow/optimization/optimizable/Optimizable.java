/*
 * Contract for objects that take a metric and report an OptimizableResult.
 */
package de.zalronix.libnki.evaluation.workflow.optimization.optimizable;

public interface Optimizable {

	OptimizableResult update(final double metric);

}
