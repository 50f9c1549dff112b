/*
 * Runs CrossValidation of DictionaryWorkflow over six documents in three folds. It checks the
 * returned fold metrics, the statistics they feed, and that the caller's documents stay unchanged.
 * Fewer documents than folds must be refused.
 */
package de.zalronix.libnki.evaluation.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.zalronix.libnki.document.AnnotationTypes;
import de.zalronix.libnki.document.Document;
import de.zalronix.libnki.evaluation.performance.Metric;
import de.zalronix.libnki.evaluation.performance.Metrics;
import de.zalronix.libnki.evaluation.performance.MultiTokenPerformance;
import de.zalronix.libnki.evaluation.performance.PerformanceMetricNames;
import de.zalronix.libnki.evaluation.performance.PerformanceMetricStatistics;

import java.util.List;

import org.apache.commons.math3.stat.descriptive.SummaryStatistics;
import org.junit.Test;

public class CrossValidationTest {

	@Test
	public void crossValidatesOnClonesAndGathersTheFoldMetrics() {
		List<Document> documents = DictionaryWorkflow.corpus("Carla", "Dora", "Emil", "Frank", "Greta", "Hanna");
		PerformanceMetricStatistics statistics = new PerformanceMetricStatistics();

		List<Metric> metrics = new CrossValidation<Document>(new DictionaryWorkflow(), 3, 42, false)
				.doCrossValidation(documents, statistics);

		// 3 folds of 8 metrics: precision, recall and fscore of PER and LOC, the mean and the weighted fscore
		assertEquals(24, metrics.size());
		// Equal metrics from different folds share a key, so 24 values fall under 8 keys.
		assertEquals(8, statistics.getMeasures().size());
		for (double value : Metrics.allInList(metrics, PerformanceMetricNames.FSCORE_WEIGHTED, MultiTokenPerformance.ID)) {
			// Each fold predicts Bob and Berlin but misses the test document's own name, which
			// gives 7/9 every time.
			assertEquals(7.0 / 9, value, 1e-9);
		}
		SummaryStatistics weighted = statistics.getStatistics(
				new Metric("", MultiTokenPerformance.ID, PerformanceMetricNames.FSCORE_WEIGHTED, 0));
		assertEquals(3, weighted.getN());
		assertEquals(7.0 / 9, weighted.getMean(), 1e-9);
		// The PER fscore 2/3 and the LOC fscore 1 average to 5/6.
		assertEquals(5.0 / 6, Metrics.meanValue(statistics, PerformanceMetricNames.FSCORE_AVG, MultiTokenPerformance.ID), 1e-9);
		// the caller's documents keep their order and get no predictions
		assertEquals("Carla", documents.get(0).getId());
		for (Document document : documents) {
			// The test expects predictions only on clones, so the caller's documents carry none.
			assertTrue(document.getAnnotations(AnnotationTypes.PREDICTION).isEmpty());
		}
	}

	@Test(expected = IllegalArgumentException.class)
	public void fewerDocumentsThanFoldsAreRefused() {
		new CrossValidation<Document>(new DictionaryWorkflow(), 3, 0, false)
				.doCrossValidation(DictionaryWorkflow.corpus("Carla", "Dora"), new PerformanceMetricStatistics());
	}
}
