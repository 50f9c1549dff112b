/*
 * Checks that MultiTokenPerformance counts a labelled entity as found only when a single
 * prediction with the same label sits at exactly its span. Counts are gathered over several
 * documents before per-label precision, recall and fscore are computed, along with their plain and
 * label-weighted means.
 */
package de.zalronix.libnki.evaluation.performance;

import static org.junit.Assert.assertEquals;

import de.zalronix.libnki.document.AnnotationTypes;
import de.zalronix.libnki.document.AttributeTypes;
import de.zalronix.libnki.document.Document;

import java.util.List;

import org.junit.Test;

public class MultiTokenPerformanceTest {

	static void annotate(Document document, String type, int start, int end, String label) {
		// Adds an annotation of the given type that carries the label attribute. The other
		// performance tests reuse it.
		document.addAnnotation(start, end, type).addAttribute(AttributeTypes.LABEL, label);
	}

	@Test
	public void scoresEntitiesOverDocuments() {
		Document first = new Document("d1", "Bob met Carla in Berlin");
		annotate(first, AnnotationTypes.LABEL, 0, 3, "PER");
		annotate(first, AnnotationTypes.PREDICTION, 0, 3, "PER");
		annotate(first, AnnotationTypes.LABEL, 8, 13, "PER");
		// not at the span of Carla: the label counts as O, and so does the prediction
		annotate(first, AnnotationTypes.PREDICTION, 8, 12, "PER");
		annotate(first, AnnotationTypes.LABEL, 17, 23, "LOC");
		annotate(first, AnnotationTypes.PREDICTION, 17, 23, "LOC");
		// A LOC prediction on the unlabelled word met is the LOC false positive.
		annotate(first, AnnotationTypes.PREDICTION, 4, 7, "LOC");
		Document second = new Document("d2", "Emil and Frank");
		annotate(second, AnnotationTypes.LABEL, 0, 4, "PER");
		annotate(second, AnnotationTypes.PREDICTION, 0, 4, "PER");
		// Frank gets no prediction, which is the second PER miss.
		annotate(second, AnnotationTypes.LABEL, 9, 14, "PER");

		MultiTokenPerformance performance = new MultiTokenPerformance("O");
		performance.evaluate(first);
		performance.evaluate(second);

		// PER: TP 2, FP 1, FN 2; LOC: TP 1, FP 1, FN 0
		double perFScore = 2 * (2.0 / 3) * (1.0 / 2) / (2.0 / 3 + 1.0 / 2);
		double locFScore = 2 * (1.0 / 2) / (1.0 / 2 + 1);
		List<Metric> metrics = performance.collectMetrices();
		// These are precision, recall and fscore for PER and for LOC, plus the mean and the
		// weighted fscore.
		assertEquals(8, metrics.size());
		assertEquals(2.0 / 3, TokenPerformanceTest.value(metrics, "PER", PerformanceMetricNames.PRECISION), 1e-9);
		assertEquals(1.0 / 2, TokenPerformanceTest.value(metrics, "PER", PerformanceMetricNames.RECALL), 1e-9);
		assertEquals(locFScore, TokenPerformanceTest.value(metrics, "LOC", PerformanceMetricNames.FSCORE), 1e-9);
		// meanFScore weights both labels alike, unlike the weighted fscore below.
		assertEquals((perFScore + locFScore) / 2, performance.meanFScore(), 1e-9);
		// 4 PER and 1 LOC labels
		assertEquals(perFScore * 4 / 5 + locFScore / 5,
				TokenPerformanceTest.value(metrics, "", PerformanceMetricNames.FSCORE_WEIGHTED), 1e-9);
	}

	@Test
	public void aLabelWithTwoPredictionsAtItsSpanIsUnmatched() {
		Document document = new Document("d1", "Dora");
		annotate(document, AnnotationTypes.LABEL, 0, 4, "PER");
		annotate(document, AnnotationTypes.PREDICTION, 0, 4, "PER");
		// A PER prediction sits at the right span, yet the second prediction there leaves the
		// label unmatched, so PER recall and precision both drop to 0.
		annotate(document, AnnotationTypes.PREDICTION, 0, 4, "LOC");

		MultiTokenPerformance performance = new MultiTokenPerformance("O");
		performance.evaluate(document);

		assertEquals(0, performance.recall("PER"), 0);
		assertEquals(0, performance.precision("PER"), 0);
		assertEquals(0, performance.weightedFScore(), 0);
	}
}
