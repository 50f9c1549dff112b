package de.zalronix.libnki.evaluation.performance;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

/**
 * This class collects multiple {@link Metric} and computes mean and variance.
 * 
 * TODO This class should also implement the {Iterable<Metric>} interface.
 * 
 * 
 */
public class PerformanceMetricStatistics implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * LinkedHashMap keeps first-added order, and getMeasures, toString and the first-match lookup
	 * in Metrics.meanValue all follow it. Values are grouped by Metric equality, so whichever
	 * fields Metric compares decide which values share one entry.
	 */
	private Map<Metric, SummaryStatistics> statistics = new LinkedHashMap<>();

	/**
	 * Initializes the statistics object for the provided {@link Metric} with a new, empty {@link SummaryStatistics}.
	 * If the metric was already initialized, its collected values are discarded.
	 * 
	 * @param metric
	 *            the metric to initialize.
	 */
	public void initializeMetric(Metric metric) {
		// put replaces any existing entry, discarding the values collected so far.
		statistics.put(metric, new SummaryStatistics());
	}

	/**
	 * Returns the set of metrices that are observed by this class.
	 * 
	 * @return the set of metrices
	 */
	public Set<Metric> getMeasures() {
		// This is the live key view, not a copy; removing from it removes that metric's
		// statistics.
		return statistics.keySet();
	}

	/**
	 * Adds the value of the provided metric to the {@link SummaryStatistics} of the metric. If the {@link Metric} has not been
	 * initialized before a new {@link SummaryStatistics}-object is created for this metric.
	 * 
	 * @param metric
	 *            the metric containing the value to add
	 * @throws IllegalArgumentException
	 *             if the {@link Metric}'s value is NaN
	 */
	public void addValueForMetric(Metric metric) {
		// A single NaN would make SummaryStatistics report a NaN mean and variance from then on.
		Preconditions.checkArgument(!Double.isNaN(metric.getValue()), "Value of measure '" + metric.getName() + "' is NaN.");

		if (!statistics.containsKey(metric)) {
			initializeMetric(metric);
		}

		statistics.get(metric).addValue(metric.getValue());
	}

	/**
	 * Applies {@link PerformanceMetricStatistics#addValueForMetric(Metric)} to each {@link Metric} in the list.
	 * 
	 * @param metrics
	 *            the list of metrics including their values
	 * @throws IllegalArgumentException
	 *             if the value of any of the provided metrics by NaN
	 * 
	 */
	public void addValueForMetrics(List<Metric> metrics) {
		for (Metric metric : metrics) {
			// Not atomic: if a later metric is NaN, the ones before it have already been added.
			addValueForMetric(metric);
		}
	}

	/**
	 * Get the {@link SummaryStatistics} for the provided metric.
	 * 
	 * @param metric
	 *            the metric to obtain the statistics for
	 * @return the {@link SummaryStatistics} for the provided metric. This is null if the provided metric was not initialized.
	 */
	public SummaryStatistics getStatistics(Metric metric) {
		return statistics.get(metric);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();

		for (Metric measure : statistics.keySet()) {
			// A metric that was initialized but never given a value prints NaN here; a single
			// value gives variance 0.
			builder.append(measure).append("\tmean:\t").append(getStatistics(measure).getMean()).append("\tvariance:\t")
					.append(getStatistics(measure).getVariance()).append("\n");
		}

		return builder.toString();
	}

}
