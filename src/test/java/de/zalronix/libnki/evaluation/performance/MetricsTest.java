/*
 * Checks the lookups in Metrics and the per-metric gathering of run values in
 * PerformanceMetricStatistics. This includes refusing a missing metric and refusing NaN.
 */
package de.zalronix.libnki.evaluation.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.math3.stat.descriptive.SummaryStatistics;
import org.junit.Test;

public class MetricsTest {

	private static final String F = PerformanceMetricNames.FSCORE;

	@Test
	public void looksUpMetricsByNameAndType() {
		List<Metric> metrics = Arrays.asList(new Metric("PER", "A", F, 0.5), new Metric("LOC", "B", F, 0.7),
				new Metric("LOC", "A", F, 0.9), new Metric("LOC", "A", PerformanceMetricNames.RECALL, 0.1));

		// firstInList follows list order: PER's 0.5 comes before LOC's 0.9 of the same name and
		// type.
		assertEquals(0.5, Metrics.firstInList(metrics, F, "A"), 0);
		assertEquals(Arrays.asList(0.5, 0.9), Metrics.allInList(metrics, F, "A"));
		// allInList returns an empty list where firstInList throws.
		assertTrue(Metrics.allInList(metrics, F, "C").isEmpty());
		try {
			Metrics.firstInList(metrics, F, "C");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void gathersTheValuesOfOneMetricFromSeveralRuns() {
		PerformanceMetricStatistics statistics = new PerformanceMetricStatistics();
		statistics.addValueForMetrics(Arrays.asList(new Metric("PER", "A", F, 0.5), new Metric("LOC", "A", F, 0.2)));
		statistics.addValueForMetrics(Arrays.asList(new Metric("PER", "A", F, 1.0), new Metric("PER", "B", F, 0.3)));

		// Metric equality ignores the value, so the four metrics form three keys: PER A, LOC A and
		// PER B.
		assertEquals(3, statistics.getMeasures().size());
		// A key built with value 0 still finds the PER A values, because the value is not
		// compared.
		SummaryStatistics per = statistics.getStatistics(new Metric("PER", "A", F, 0));
		assertEquals(2, per.getN());
		assertEquals(0.75, per.getMean(), 1e-9);
		// sample variance: (0.25² + 0.25²) / 1
		assertEquals(0.125, per.getVariance(), 1e-9);
		// LOC A also has an fscore of type A, yet the expected 0.75 is the PER A mean.
		assertEquals(0.75, Metrics.meanValue(statistics, F, "A"), 1e-9);
		assertTrue(statistics.toString().contains("mean:\t0.75\tvariance:\t0.125"));
		try {
			Metrics.meanValue(statistics, PerformanceMetricNames.RECALL, "A");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test(expected = IllegalArgumentException.class)
	public void nanIsRefused() {
		new PerformanceMetricStatistics().addValueForMetric(new Metric("", "A", F, Double.NaN));
	}
}
