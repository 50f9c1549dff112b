/*
 * Checks that TokenPerformance strips the given begin and inside prefixes from tags before
 * counting per-label token metrics. A helper finds a metric's value by label and name.
 */
package de.zalronix.libnki.evaluation.performance;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class TokenPerformanceTest {

	/**
	 * Returns the first match and fails the test if there is none.
	 */
	static double value(List<Metric> metrics, String label, String name) {
		for (Metric metric : metrics) {
			if (metric.getLabel().equals(label) && metric.getName().equals(name)) {
				return metric.getValue();
			}
		}
		throw new AssertionError("no " + name + " for " + label);
	}

	@Test
	public void iobMarkersCountAsTheirLabel() {
		TokenPerformance performance = new TokenPerformance("B-", "I-");
		performance.add("B-PER", "B-PER");
		performance.add("I-PER", "I-PER");
		// A LOC token predicted as PER is a PER false positive and a LOC miss.
		performance.add("B-LOC", "B-PER");
		performance.add("O", "O");

		// B-PER and I-PER both count as PER.
		assertEquals(new HashSet<>(Arrays.asList("PER", "LOC", "O")), performance.labels());
		List<Metric> metrics = performance.collectMetrices();
		assertEquals(12, metrics.size());
		// PER: TP 2, FP 1, FN 0, TN 1
		assertEquals(2.0 / 3, value(metrics, "PER", PerformanceMetricNames.PRECISION), 1e-9);
		assertEquals(1.0, value(metrics, "PER", PerformanceMetricNames.RECALL), 1e-9);
		assertEquals(0.5, value(metrics, "PER", PerformanceMetricNames.FALSE_POSITIVE_RATE), 1e-9);
		// F1 is 2 * (2/3) * 1 / (5/3) = 0.8, and the false positive rate is 1 / (1 + 1) = 0.5.
		assertEquals(0.8, value(metrics, "PER", PerformanceMetricNames.FSCORE), 1e-9);
		assertEquals(0.0, value(metrics, "LOC", PerformanceMetricNames.RECALL), 0);
		assertEquals(TokenPerformance.ID, metrics.get(0).getType());
	}
}
