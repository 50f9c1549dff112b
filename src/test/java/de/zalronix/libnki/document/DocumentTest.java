/*
 * Exercises Document's annotation store on "Anna lives in Berlin", whose tokens sit at 0–4, 5–10,
 * 11–13 and 14–20 with exclusive ends. The tests cover lookup by type, by exact span, by
 * containment and by overlap. They also cover removal, bounds checks on new spans, the
 * start-then-end sort order, and clones that are equal yet independent.
 */
package de.zalronix.libnki.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class DocumentTest {

    private static final String TEXT = "Anna lives in Berlin";

    /**
     * Builds one token annotation per word as the common starting state.
     */
    private static Document tokenized() {
        Document document = new Document("d1", TEXT);
        // added out of order on purpose
        document.addAnnotation(14, 20, AnnotationTypes.TOKEN);
        document.addAnnotation(0, 4, AnnotationTypes.TOKEN);
        document.addAnnotation(11, 13, AnnotationTypes.TOKEN);
        document.addAnnotation(5, 10, AnnotationTypes.TOKEN);
        return document;
    }

    @Test
    public void annotatesFindsAndRemoves() {
        Document document = tokenized();
        Annotation label = document.addAnnotation(14, 20, AnnotationTypes.LABEL);
        label.addAttribute(AttributeTypes.LABEL, "LOC");

        assertEquals("Berlin", label.getText());
        assertEquals("LOC", document.getAnnotations(AnnotationTypes.LABEL).get(0).getAttribute(AttributeTypes.LABEL));
        assertEquals(4, document.getAnnotations(AnnotationTypes.TOKEN).size());
        // getAnnotationsAt matches the exact span, here the token lives.
        assertEquals("lives", document.getAnnotationsAt(AnnotationTypes.TOKEN, 5, 10).get(0).getText());
        // Only tokens lying wholly inside 5–13 count: lives and in.
        assertEquals(2, document.getAnnotationsInRange(AnnotationTypes.TOKEN, 5, 13).size());
        // (3,6) touches "Anna" and "lives", but lies inside neither
        assertEquals(2, document.getAnnotationsIntersectingRange(AnnotationTypes.TOKEN, 3, 6).size());
        assertEquals(0, document.getAnnotationsInRange(AnnotationTypes.TOKEN, 3, 6).size());
        // The gap 4–5 only touches the end of Anna and the start of lives, so with exclusive ends
        // nothing intersects it.
        assertTrue(document.getAnnotationsIntersectingRange(AnnotationTypes.TOKEN, 4, 5).isEmpty());

        // Index 0 is Anna although it was added second, which shows the list is sorted by start.
        // After Anna is removed, lives comes first.
        assertTrue(document.removeAnnotation(document.getAnnotations(AnnotationTypes.TOKEN).get(0)));
        assertEquals("lives", document.getAnnotations(AnnotationTypes.TOKEN).get(0).getText());
        // Removing by type leaves the LOC label, which has another type.
        document.removeAnnotations(AnnotationTypes.TOKEN);
        assertTrue(document.getAnnotations(AnnotationTypes.TOKEN).isEmpty());
        assertEquals(1, document.getAnnotations(AnnotationTypes.LABEL).size());
    }

    @Test
    public void annotationsCanBeAddedWhileWalkingAReturnedList() {
        Document document = tokenized();
        // The test expects the loop to see only the four tokens present when the list was returned
        // and to end without ConcurrentModificationException. The count doubles to 8.
        for (Annotation token : document.getAnnotations(AnnotationTypes.TOKEN)) {
            document.addAnnotation(token.start(), token.start() + 1, AnnotationTypes.TOKEN);
        }
        assertEquals(8, document.getAnnotations(AnnotationTypes.TOKEN).size());
    }

    @Test
    public void spansOutsideTheTextOrReversedAreRefused() {
        Document document = new Document("d1", TEXT);
        // These are a negative start, an end past the text length 20, a start past it, and a start
        // after the end.
        int[][] spans = { { -1, 3 }, { 0, 21 }, { 21, 21 }, { 5, 4 } };
        for (int[] span : spans) {
            try {
                document.addAnnotation(span[0], span[1], AnnotationTypes.TOKEN);
                fail("accepted " + span[0] + "," + span[1]);
            } catch (IllegalArgumentException expected) {
            }
        }
        // the whole text and an empty span at its end are accepted
        document.addAnnotation(0, 20, AnnotationTypes.TOKEN);
        document.addAnnotation(20, 20, AnnotationTypes.TOKEN);
    }

    @Test
    public void annotationsStaySortedByStartThenEnd() {
        Document document = tokenized();
        document.addAnnotation(0, 2, AnnotationTypes.TOKEN);
        // The added 0–2 and Anna's 0–4 share a start, so the shorter end sorts first.
        int[] starts = { 0, 0, 5, 11, 14 };
        int[] ends = { 2, 4, 10, 13, 20 };
        for (int i = 0; i < starts.length; i++) {
            Annotation annotation = document.getAnnotations(AnnotationTypes.TOKEN).get(i);
            assertEquals(starts[i], annotation.start());
            assertEquals(ends[i], annotation.end());
        }
    }

    @Test
    public void removeAnnotationNeedsExactlyOneMatch() {
        Document document = tokenized();
        document.addAnnotation(0, 4, AnnotationTypes.TOKEN);
        // After the duplicate 0–4 two tokens match, and removal by span refuses instead of
        // choosing one. The span 1–4 and a LABEL at 0–4 match nothing.
        assertFalse(document.removeAnnotation(AnnotationTypes.TOKEN, 0, 4));
        assertFalse(document.removeAnnotation(AnnotationTypes.TOKEN, 1, 4));
        assertFalse(document.removeAnnotation(AnnotationTypes.LABEL, 0, 4));
        assertEquals(5, document.getAnnotations(AnnotationTypes.TOKEN).size());
        // 5–10 matches lives alone, so it is removed and the count drops from 5 to 4.
        assertTrue(document.removeAnnotation(AnnotationTypes.TOKEN, 5, 10));
        assertEquals(4, document.getAnnotations(AnnotationTypes.TOKEN).size());
    }

    @Test
    public void cloneIsEqualAndIndependent() {
        Document document = tokenized();
        document.addAttribute("source", "test");
        document.getAnnotations(AnnotationTypes.TOKEN).get(0).addAttribute(AttributeTypes.POS_TAG, "NE");
        // Index 1 is lives. The text set on the annotation must survive cloning.
        document.getAnnotations(AnnotationTypes.TOKEN).get(1).setText("resides");

        Document clone = document.clone();
        assertEquals(document, clone);
        assertEquals(document.hashCode(), clone.hashCode());
        assertEquals("resides", clone.getAnnotations(AnnotationTypes.TOKEN).get(1).getText());

        // Changes to the clone's annotations and their attributes must not reach the original,
        // which takes copies of both.
        clone.addAnnotation(0, 4, AnnotationTypes.LABEL);
        clone.getAnnotations(AnnotationTypes.TOKEN).get(0).addAttribute(AttributeTypes.LEMMA, "anna");
        assertNotEquals(document, clone);
        assertTrue(document.getAnnotations(AnnotationTypes.LABEL).isEmpty());
        assertFalse(document.getAnnotations(AnnotationTypes.TOKEN).get(0).hasAttribute(AttributeTypes.LEMMA));
    }
}
