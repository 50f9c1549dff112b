package de.zalronix.libnki.collection;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import de.zalronix.libnki.document.Document;
import de.zalronix.libnki.document.DocumentProcessor;

import java.util.List;
import java.util.Set;

/**
 * Pipeline for corpus processors.
 */
public class CorpusPipeline implements CorpusProcessor {

	/**
	 * DocumentProcessor extends Serializable, so this class is serializable and this id governs
	 * compatibility of its serialized form.
	 */
	private static final long serialVersionUID = 1L;
	private List<CorpusProcessor> pipe;

	/**
	 * Constructor specifying the list of corpus processors in this pipeline.
	 * @param processors the corpus processors, in the order they are applied
	 */
	public CorpusPipeline(CorpusProcessor... processors) {
		// Copies the varargs array, so later changes to the caller's array do not alter the
		// pipeline.
		this.pipe = Lists.newArrayList(processors);
	}

	@Override
	public Document process(Document document) {
		Document d = document;
		for (CorpusProcessor p : pipe) {
			// Each processor receives the document returned by the previous one, not the original.
			d = p.process(d);
		}
		return d;
	}

	@Override
	public void processCorpus(List<Document> documents) {
		for (CorpusProcessor corpusProcessor : pipe) {
			// Every processor gets the same list, so later processors see any in-place changes
			// made by earlier ones.
			corpusProcessor.processCorpus(documents);
		}
	}

	@Override
	public List<String> getAttributes() {
		// The set removes names reported by more than one processor; the order of the returned
		// list is not defined.
		Set<String> attributes = Sets.newConcurrentHashSet();
		for (DocumentProcessor p : pipe) {
			if (p.getAttributes() != null) {
				attributes.addAll(p.getAttributes());
			}
		}
		return Lists.newArrayList(attributes);
	}
}
