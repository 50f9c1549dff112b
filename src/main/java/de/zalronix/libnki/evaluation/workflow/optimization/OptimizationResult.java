package de.zalronix.libnki.evaluation.workflow.optimization;

import java.io.Serializable;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Result information produced by the {@link Optimizer}.
 *
 * @param <T>
 *            the type to be optimized, i.e. parameter(s) for the {@link OptimizableWorkflowTemplate}
 */
@ThreadSafe
public class OptimizationResult<T> implements Serializable {

	/**
	 * A fixed id keeps serialized forms readable across compatible changes. Serialization still
	 * fails at runtime if the configuration object is not serializable.
	 */
	private static final long serialVersionUID = 4071072109640395069L;

	/** The best configuration from all configuration that have been tested. */
	private final T configuration;

	/** The best-performance described in a double values. */
	private final double bestValue;

	/**
	 * Constructor with the only allowed parameters.
	 *
	 * @param configuration
	 *            the best configuration.
	 * @param bestValue
	 *            the best performance.
	 */
	public OptimizationResult(T configuration, double bestValue) {
		// When no round improved, the optimizers pass a null configuration and negative infinity.
		this.configuration = configuration;
		this.bestValue = bestValue;
	}

	/**
	 * @return the best configuration.
	 */
	public T getConfiguration() {
		return this.configuration;
	}

	/**
	 * @return the bet performance.
	 */
	public double getBestValue() {
		return this.bestValue;
	}
}
