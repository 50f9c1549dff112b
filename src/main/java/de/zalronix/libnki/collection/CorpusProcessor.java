package de.zalronix.libnki.collection;

import de.zalronix.libnki.document.Document;
import de.zalronix.libnki.document.DocumentProcessor;

import java.util.List;

/**
 * Interface for processors working on a whole corpus.
 */
public interface CorpusProcessor extends DocumentProcessor {

	/**
	 * This method is called to process a corpus.
	 *
	 * @param documents the documents to process
	 */
	void processCorpus(List<Document> documents);

}
