package de.zalronix.libnki.evaluation.performance;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * Utility methods for a given list of metrics.
 * <p>
 * It provides all values for a metric name and a metric type in a list.
 * <p>
 * Furthermore, it provides some mean values for a metric name and a metric type in a list
 */
public final class Metrics {

	/**
	 * This method is only intended as static method.
	 */
	private Metrics() {

	}

	/**
	 * Returns a value for a measure name and a metric type.
	 * <p>
	 * Please note, if one metric of a certain name and a certain type exists the returned value is equal for all
	 * respectively equal for all objects.
	 *
	 * @param metrics
	 * 		The list of metrics that should be observed
	 * @param metricName
	 * 		The metric name
	 * @param metricType
	 * 		The metric type
	 *
	 * @return the first value with the given name and type in the list
	 */
	public static double firstInList(List<Metric> metrics, String metricName, String metricType) {
		// Returns the first match in list order, so later duplicates are ignored. An absent metric
		// throws rather than returning a default.
		for (Metric measure : metrics) {
			if (measure.getName().equals(metricName) && measure.getType().equals(metricType))
				return measure.getValue();
		}
		throw new IllegalArgumentException(
				String.format("Metric %s of type %s is not contained in the given list!", metricName, metricType));

	}

	/**
	 * Returns all values for a measure name and a metric type.
	 *
	 * @param metrics
	 * 		The list of metrics that should be observed
	 * @param metricName
	 * 		The metric name
	 * @param metricType
	 * 		The metric type
	 *
	 * @return a list of all values with the given name and type in the list
	 */
	public static List<Double> allInList(List<Metric> metrics, String metricName, String metricType) {
		// Unlike firstInList, no match yields an empty list rather than an exception.
		List<Double> values = Lists.newArrayList();
		for (Metric measure : metrics) {
			if (measure.getName().equals(metricName) && measure.getType().equals(metricType))
				values.add(measure.getValue());
		}
		return values;
	}

	/**
	 * Returns the mean value for a metric name and a metric type.
	 *
	 * @param measures
	 * 		The list of metric measurements that should be observed
	 * @param metricName
	 * 		The metric name
	 * @param metricType
	 * 		The metric type
	 *
	 * @return the mean value for the given metric name and type
	 */
	public static double meanValue(PerformanceMetricStatistics measures, String metricName, String metricType) {
		// Iterates in the statistics' insertion order. If several metrics share name and type,
		// only the first one's mean is returned. getStatistics cannot be null here, since the key
		// comes from getMeasures.
		for (Metric measure : measures.getMeasures()) {
			if (measure.getName().equals(metricName) && measure.getType().equals(metricType))
				return measures.getStatistics(measure).getMean();
		}
		throw new IllegalArgumentException(
				String.format("Metric %s of type %s is not contained in the statistics!", metricName, metricType));
	}

}
