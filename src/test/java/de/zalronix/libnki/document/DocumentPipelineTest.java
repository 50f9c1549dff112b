/*
 * Checks that DocumentPipeline runs each processor on the result of the one before, both for a
 * single document and for a list. It also checks that the processors' attribute lists are merged.
 */
package de.zalronix.libnki.document;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class DocumentPipelineTest {

    /** A caller's processor: returns a new document whose text ends in the suffix. */
    static class Append implements DocumentProcessor {
        private final String suffix;
        private final List<String> attributes;

        Append(String suffix, List<String> attributes) {
            this.suffix = suffix;
            this.attributes = attributes;
        }

        @Override
        public Document process(Document document) {
            return new Document(document.getId(), document.getText() + suffix);
        }

        @Override
        public List<String> getAttributes() {
            return attributes;
        }
    }

    @Test
    public void appliesTheProcessorsInOrder() {
        // The attribute lists are [x, y], null and [y]. The null one and the repeated y must add
        // no entries.
        DocumentPipeline pipeline = new DocumentPipeline(new Append("a", Arrays.asList("x", "y")),
                new Append("b", null), new Append("c", Collections.singletonList("y")));

        // - passes through a, b and c in that order to give -abc.
        assertEquals("-abc", pipeline.process(new Document("d1", "-")).getText());
        // The list result keeps the input order, and every document runs through all three
        // processors.
        List<Document> documents = pipeline.process(Arrays.asList(new Document("d1", "1"), new Document("d2", "2")));
        assertEquals("1abc", documents.get(0).getText());
        assertEquals("2abc", documents.get(1).getText());
        // each attribute once, a processor without attributes left out
        assertEquals(2, pipeline.getAttributes().size());
        assertEquals(new HashSet<>(Arrays.asList("x", "y")), new HashSet<>(pipeline.getAttributes()));
    }
}
