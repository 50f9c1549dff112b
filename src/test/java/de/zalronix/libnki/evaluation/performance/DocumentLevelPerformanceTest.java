/*
 * Checks that DocumentLevelPerformance judges a whole document true or false by comparing its
 * labels with its predictions per label value. The text is "Bob saw Bob in Berlin", with Bob at
 * 0–3 and 8–11 and Berlin at 15–21.
 */
package de.zalronix.libnki.evaluation.performance;

import static de.zalronix.libnki.evaluation.performance.MultiTokenPerformanceTest.annotate;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.zalronix.libnki.document.AnnotationTypes;
import de.zalronix.libnki.document.Document;

import org.junit.Test;

public class DocumentLevelPerformanceTest {

	/** Bob is mentioned twice, and labelled PER both times. */
	private static Document document() {
		Document document = new Document("d1", "Bob saw Bob in Berlin");
		annotate(document, AnnotationTypes.LABEL, 0, 3, "PER");
		annotate(document, AnnotationTypes.LABEL, 8, 11, "PER");
		annotate(document, AnnotationTypes.PREDICTION, 0, 3, "PER");
		return document;
	}

	@Test
	public void matchesLabelsAndPredictionsPerLabelValue() {
		Document document = document();
		// With both Bob mentions predicted as PER, labels and predictions agree.
		annotate(document, AnnotationTypes.PREDICTION, 8, 11, "PER");
		assertTrue(new DocumentLevelPerformance().evaluate(document));

		// the same labels, but one of the predictions is Berlin
		Document wrongText = document();
		annotate(wrongText, AnnotationTypes.PREDICTION, 15, 21, "PER");
		// Two PER labels against two PER predictions still give false, because one prediction
		// covers Berlin, not Bob.
		assertFalse(new DocumentLevelPerformance().evaluate(wrongText));
	}

	@Test
	public void repeatedMentionsCountUnlessBagOfEntities() {
		// One prediction against two labelled mentions fails by default. With true passed, the
		// repeated Bob counts once and matches.
		assertFalse(new DocumentLevelPerformance().evaluate(document()));
		assertTrue(new DocumentLevelPerformance(true).evaluate(document()));
	}

	@Test
	public void aLabelThatIsOnlyPredictedMakesItFalse() {
		Document document = document();
		annotate(document, AnnotationTypes.PREDICTION, 15, 21, "LOC");
		assertFalse(new DocumentLevelPerformance(true).evaluate(document));
	}
}
