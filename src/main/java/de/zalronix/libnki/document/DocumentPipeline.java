package de.zalronix.libnki.document;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A document pipeline define a sequence of document processors that all are applied to each document one after another.
 */
public class DocumentPipeline implements DocumentProcessor, Iterable<DocumentProcessor> {

    /**
     * DocumentProcessor extends Serializable, so this class is serializable and this id governs
     * compatibility of its serialized form.
     */
    private static final long serialVersionUID = 1L;
    private List<DocumentProcessor> pipe;

    /**
     * Constructor to create a document pipeline out of a list of processors.
     *
     * @param processorsOfPipe the pipe
     */
    public DocumentPipeline(DocumentProcessor... processorsOfPipe) {
        // Copies the processors into an immutable list; null entries are rejected with a
        // NullPointerException.
        this.pipe = ImmutableList.copyOf(processorsOfPipe);
    }

    /**
     * Constructor to create a document pipeline out of a list of processors.
     *
     * @param processorsOfPipe the pipe
     */
    public DocumentPipeline(Iterable<DocumentProcessor> processorsOfPipe) {
        this.pipe = ImmutableList.copyOf(processorsOfPipe);
    }

    /**
     * Gets all processors in this pipeline.
     *
     * @return the list of processors in this pipeline
     */
    public List<DocumentProcessor> getPipeline() {
        // Immutable list: callers cannot add or remove processors through it.
        return pipe;
    }

    /**
     * Applies the document pipeline to a given document.
     */
    @Override
    public Document process(Document document) {
        Document d = document;
        for (DocumentProcessor p : pipe) {
            d = p.process(d);
        }

        return d;
    }

    /**
     * Applies the document pipeline to all provided documents.
     *
     * @return the list with all processed documents; order is same as input list
     */
    public List<Document> process(List<Document> documents) {
        List<Document> result = new ArrayList<>();
        for (Document document : documents) {
            // Each document passes through the whole pipeline before the next one starts.
            result.add(process(document));
        }

        return result;
    }

    /**
     * Gets the number of processors in this document pipeline.
     *
     * @return the number of processors in the pipeline
     */
    public int numberOfProcessors() {
        return pipe.size();
    }

    /**
     * Get all defined attributes of the document pipeline.
     *
     * @return the collection of all defined attributes
     */
    @Override
    public List<String> getAttributes() {
        // Names reported by several processors appear once; the order of the result is not
        // defined.
        Set<String> attributes = new HashSet<>();
        for (DocumentProcessor p : pipe) {
            if (p.getAttributes() != null) {
                attributes.addAll(p.getAttributes());
            }
        }

        return new ArrayList<>(attributes);
    }

    @Override
    public Iterator<DocumentProcessor> iterator() {
        // Backed by the immutable list, so remove() is unsupported.
        return pipe.iterator();
    }
}
