/*
 * Checks PerformanceMetricsMultiClass on the eight truth and prediction pairs of the matrix above.
 * It covers per-class precision, recall, beta fscore and false positive rate, and accuracy with
 * micro and macro averages. It also covers zero results on zero denominators, refusal of bad
 * input, and the printed table.
 */
package de.zalronix.libnki.evaluation.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.zalronix.libnki.evaluation.performance.PerformanceMetricsMultiClass.Averaging;

import java.util.List;

import org.junit.Test;

/**
 * Truth (rows) against prediction (columns), 8 examples:
 * <pre>
 *     a  b  c
 * a   3  1  0
 * b   1  2  0
 * c   1  0  0
 * </pre>
 * a: TP 3, FP 2, FN 1, TN 2; b: TP 2, FP 1, FN 1, TN 4; c: TP 0, FP 0, FN 1, TN 7.
 */
public class PerformanceMetricsMultiClassTest {

	private static final double DELTA = 1e-9;

	private static PerformanceMetricsMultiClass<String> metrics() {
		PerformanceMetricsMultiClass<String> metrics = new PerformanceMetricsMultiClass<>();
		// Each pair is truth then prediction, so { a, b } is an a predicted as b.
		String[][] pairs = { { "a", "a" }, { "a", "a" }, { "a", "b" }, { "b", "b" }, { "a", "a" }, { "b", "a" },
				{ "b", "b" }, { "c", "a" } };
		for (String[] pair : pairs) {
			metrics.add(pair[0], pair[1]);
		}
		return metrics;
	}

	@Test
	public void scoresAConfusionMatrix() {
		PerformanceMetricsMultiClass<String> metrics = metrics();

		assertEquals(8, metrics.numberOfExamples());
		// The diagonal 3 + 2 + 0 gives 5 right out of 8.
		assertEquals(5.0 / 8, metrics.accuracy(), DELTA);
		// For a, precision is 3 / (3 + 2) and recall is 3 / (3 + 1). The F1 is 2 * 0.6 * 0.75 /
		// 1.35 = 2/3.
		assertEquals(3.0 / 5, metrics.precision("a"), DELTA);
		assertEquals(3.0 / 4, metrics.recall("a"), DELTA);
		assertEquals(2.0 / 3, metrics.fscore("a", 1.0), DELTA);
		// (4 + 1) * 0.6 * 0.75 / (4 * 0.6 + 0.75)
		assertEquals(5.0 / 7, metrics.fscore("a", 2.0), DELTA);
		// The false positive rate is FP / (FP + TN): 2/4 for a and 1/5 for b.
		assertEquals(2.0 / 4, metrics.falsePositiveRate("a"), DELTA);
		assertEquals(1.0 / 5, metrics.falsePositiveRate("b"), DELTA);
		assertEquals(2.0 / 3, metrics.precision("b"), DELTA);
		assertEquals(2.0 / 3, metrics.recall("b"), DELTA);
	}

	@Test
	public void microAndMacroAverages() {
		PerformanceMetricsMultiClass<String> metrics = metrics();
		double macroPrecision = (3.0 / 5 + 2.0 / 3 + 0) / 3;
		double macroRecall = (3.0 / 4 + 2.0 / 3 + 0) / 3;

		// Summed over the classes, TP is 5, FP 3 and FN 3, so micro precision, recall and F1 all
		// equal the accuracy 5/8.
		assertEquals(5.0 / 8, metrics.precision(Averaging.MICRO), DELTA);
		assertEquals(5.0 / 8, metrics.recall(Averaging.MICRO), DELTA);
		assertEquals(5.0 / 8, metrics.fscore(Averaging.MICRO, 1.0), DELTA);
		// Macro averages take c's 0 into a mean over three classes.
		assertEquals(macroPrecision, metrics.precision(Averaging.MACRO), DELTA);
		assertEquals(macroRecall, metrics.recall(Averaging.MACRO), DELTA);
		assertEquals(2 * macroPrecision * macroRecall / (macroPrecision + macroRecall),
				metrics.fscore(Averaging.MACRO, 1.0), DELTA);

		List<Metric> collected = metrics.collectMetrices();
		assertEquals(7, collected.size());
		String id = PerformanceMetricsMultiClass.ID;
		assertEquals(5.0 / 8, Metrics.firstInList(collected, PerformanceMetricNames.ACCURACY, id), DELTA);
		assertEquals(macroRecall, Metrics.firstInList(collected, PerformanceMetricNames.MACRO_RECALL, id), DELTA);
	}

	@Test
	public void divisionByZeroGivesZero() {
		PerformanceMetricsMultiClass<String> metrics = metrics();
		// c is never predicted and never right
		assertEquals(0, metrics.precision("c"), 0);
		// For c, precision is 0/0 and recall 0/1, and the F1 comes out 0 rather than NaN.
		assertEquals(0, metrics.fscore("c", 1.0), 0);
		assertEquals(0, metrics.falsePositiveRate("c"), 0);
		// With no examples, accuracy would be 0/0 and is reported as 0.
		assertEquals(0, new PerformanceMetricsMultiClass<String>().accuracy(), 0);
	}

	@Test
	public void badBetaAndUnknownLabelsAreRefused() {
		final PerformanceMetricsMultiClass<String> metrics = metrics();
		// Beta must be positive, and a label never seen is refused.
		Runnable[] calls = { () -> metrics.fscore("a", 0), () -> metrics.fscore(Averaging.MACRO, -1),
				() -> metrics.precision("x"), () -> metrics.recall("x"), () -> metrics.fscore("x", 1) };
		for (Runnable call : calls) {
			try {
				call.run();
				fail();
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void toStringPrintsTheTablePredictionsByLabels() {
		String printed = metrics().toString();
		// 5/8 prints as 0.625.
		assertTrue(printed.contains("Avg. Accuracy:\t0.625\n"));
		// the row of prediction a: predicted for 3 a, 1 b and 1 c, 5 in all
		assertTrue(printed, printed.matches("(?s).*\\| a +\\| 3\\| 1\\| 1\\| 5 +\\|.*"));
		// c is never predicted, so its row is all zeros.
		assertTrue(printed, printed.matches("(?s).*\\| c +\\| 0\\| 0\\| 0\\| 0 +\\|.*"));
	}
}
