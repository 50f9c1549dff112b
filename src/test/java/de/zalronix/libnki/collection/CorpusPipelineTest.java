/*
 * Checks that CorpusPipeline hands the caller's corpus list to every processor in turn, chains
 * process calls through all processors, and merges their attributes without duplicates.
 */
package de.zalronix.libnki.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import de.zalronix.libnki.document.Document;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class CorpusPipelineTest {

	/** A caller's corpus processor: adds a document of its name to the corpus and appends its name to a text. */
	static class Named implements CorpusProcessor {
		private final String name;
		List<Document> corpus;

		Named(String name) {
			this.name = name;
		}

		@Override
		public void processCorpus(List<Document> documents) {
			// Kept so the test can check that each processor received the caller's list itself.
			corpus = documents;
			documents.add(new Document(name, name));
		}

		@Override
		public Document process(Document document) {
			return new Document(document.getId(), document.getText() + name);
		}

		@Override
		public List<String> getAttributes() {
			return Collections.singletonList(name);
		}
	}

	@Test
	public void processesTheCorpusWithEveryProcessorInOrder() {
		Named first = new Named("a");
		Named second = new Named("b");
		// The third processor repeats the name a, so merging the attributes meets a duplicate.
		CorpusPipeline pipeline = new CorpusPipeline(first, second, new Named("a"));
		List<Document> corpus = new ArrayList<>();

		pipeline.processCorpus(corpus);

		assertSame(corpus, first.corpus);
		assertSame(corpus, second.corpus);
		// Each processCorpus call appended one document, in pipeline order: a, b, a.
		assertEquals("aba", corpus.get(0).getText() + corpus.get(1).getText() + corpus.get(2).getText());
		// Each process call appends its name to the previous result: - becomes -a, then -ab, then
		// -aba.
		assertEquals("-aba", pipeline.process(new Document("d", "-")).getText());
		// The attributes a, b, a merge into two.
		assertEquals(2, pipeline.getAttributes().size());
		assertEquals(new HashSet<>(Arrays.asList("a", "b")), new HashSet<>(pipeline.getAttributes()));
	}
}
