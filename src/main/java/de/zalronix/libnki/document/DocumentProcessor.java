package de.zalronix.libnki.document;

import java.io.Serializable;
import java.util.List;

/**
 * Interface for document processors. These processors work on a single document.
 */
public interface DocumentProcessor extends Serializable {

	/**
	 * Document processing is done here.
	 *
	 * @param document the document to process
	 * @return the processed document
	 */
	Document process(Document document);

	/**
	 * Gets the attributes this document processor is supposed to add to the document.
	 *
	 * @return a non-null list of all attributes this processor might add.
	 */
	List<String> getAttributes();

}
