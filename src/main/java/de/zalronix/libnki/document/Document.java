package de.zalronix.libnki.document;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.concurrent.ThreadSafe;

/**
 * A document represents a piece of text with possible several annotations over the text. This is a top-level data
 * object structure.
 * <p/>
 * The document is the owner of the annotations, it keeps references to all annotations created on the document.
 */
@ThreadSafe
public class Document implements DeepCloneable<Object> {

    private final String text;
    private final String id;
    /**
     * The map is concurrent, but the per-type lists are plain ArrayLists; access to them is
     * guarded by lock.
     */
    private Map<String, List<Annotation>> annotations;
    private Map<String, Object> attributes;
    private ReentrantLock lock;

    /**
     * Constructor for creating a document. You must specify the id and the text of it.
     *
     * @param id   the id of the document
     * @param text the text of the document
     */
    public Document(String id, String text) {
        this.id = id;
        this.text = text;
        annotations = new ConcurrentHashMap<>();
        // Rejects null attribute names and values with a NullPointerException.
        attributes = new ConcurrentHashMap<>();
        lock = new ReentrantLock();
    }

    /**
     * Gets the id of the document.
     *
     * @return the document's id
     */
    public String getId() {
        return id;
    }

    /**
     * Gets the text of the document.
     *
     * @return the document's text
     */
    public String getText() {
        return text;
    }

    /**
     * Add an attribute to this document.
     *
     * @param name  the name of the attribute
     * @param value the value of the attribute
     * @param <T>   the type of the attribute
     */
    public <T> void addAttribute(String name, T value) {
        attributes.put(name, value);
    }

    /**
     * Check, if the document has a certain attribute.
     *
     * @param name the name of the attribute
     * @return <code>true</code>, if the attribute exists
     */
    public boolean hasAttribute(String name) {
        return attributes.containsKey(name);
    }

    /**
     * Get a set of all attribute names for this document.
     *
     * @return the attribute names
     */
    public Set<String> getAttributes() {
        return attributes.keySet();
    }

    /**
     * Gets the value for a given attribute. Returns <code>null</code>, if attribute does not exist in this document.
     *
     * @param name the name of the attribute
     * @return the value of the attribute
     */
    @SuppressWarnings("unchecked")
    public <T> T getAttribute(String name) {
        return (T) attributes.get(name);
    }

    /**
     * Get a set of annotation types of which annotations are present in this document.
     *
     * @return the annotation types
     */
    public Set<String> getAnnotationTypes() {
        // Live view of the map's keys. A type stays listed after removeAnnotation empties its
        // list; only removeAnnotations drops it.
        return annotations.keySet();
    }

    /**
     * Create an annotation in this document of the specified type.
     *
     * @param start the start coordinate of the annotation
     * @param end   the end coordinate of the annotation
     * @param type  the type of the annotation
     * @return a reference to the created annotation
     * @throws IllegalArgumentException if the boundaries are negative or outside the text
     */
    public Annotation addAnnotation(int start, int end, String type) {
        Preconditions.checkArgument(start >= 0 && end >= 0, "Annotations must have positive boundaries.");
        // Example: with a text of length 5, (0,5) and the empty span (3,3) are accepted, while
        // (0,6) is rejected. start > end is rejected by the Annotation constructor.
        Preconditions.checkArgument(start <= text.length() && end <= text.length(),
                "Annotations cannot span longer than the text. Text length: " +
                        text.length() + "(" + start + "," + end + ")");
        // Built before taking the lock, because construction reads only the immutable text.
        Annotation annotation = new Annotation(start, end, type, this);
        lock.lock();
        List<Annotation> annotationList = annotations.get(type);
        if (annotationList == null) {
            annotationList = new ArrayList<>();
            annotations.put(type, annotationList);
        }
        annotationList.add(annotation);
        if (annotationList.size() > 1) {
            // Re-sorting keeps every list ordered by start, then end. The sort is stable, so
            // annotations with equal spans stay in insertion order.
            Collections.sort(annotationList);
        }
        lock.unlock();
        return annotation;
    }

    /**
     * Returns all annotations of a certain type.
     *
     * @param type the type of the annotation, e.g. "token"
     * @return all annotations of the specified type
     */
    public List<Annotation> getAnnotations(String type) {
        lock.lock();
        List<Annotation> internalList = annotations.get(type);
        List<Annotation> result;
        if (internalList == null) {
            // An unknown type yields an immutable empty list. For a known type a copy is taken
            // under the lock, so it can be read while the document changes.
            result = Collections.emptyList();
        } else {
            result = new ArrayList<>(internalList);
        }
        lock.unlock();
        return result;
    }

    /**
     * Removes all annotations of a certain type.
     *
     * @param type the type of the annotation, e.g. "token"
     */
    public void removeAnnotations(String type) {
        lock.lock();
        annotations.remove(type);
        lock.unlock();
    }

    /**
     * Returns all annotations of a certain type within a specified range.
     *
     * @param type  the type of the annotation, e.g. "token"
     * @param start the start coordinate of the range
     * @param end the end coordinate of the range
     * @return all annotations of the specified type within the specified range
     */
    public List<Annotation> getAnnotationsInRange(String type, final int start, final int end) {
        List<Annotation> annotations = getAnnotations(type);
        return new ArrayList<>(Collections2.filter(annotations, new Predicate<Annotation>() {
            @Override
            public boolean apply(Annotation input) {
                // Only fully contained annotations match. Example: for range (0,10), (2,10)
                // matches and (8,12) does not.
                return input.start() >= start && input.end() <= end;
            }
        }));
    }

    /**
     * Removes a given annotation from the list of annotations of this document, if it exists.
     *
     * @param annotation the annotation to remove
     * @return <code>true</code>, if annotation was removed, <code>false</code> otherwise
     */
    public boolean removeAnnotation(Annotation annotation) {
        // Matches by type and span only, so a different annotation with the same span can be
        // removed instead of this one.
        return removeAnnotation(annotation.type(), annotation.start(), annotation.end());
    }

    /**
     * Removes a given annotation from the list of annotations of this document, if it exists.
     *
     * @return <code>true</code>, if annotation was removed, <code>false</code> otherwise
     */
    public boolean removeAnnotation(String type, final int start, final int end) {
        lock.lock();
        List<Annotation> annotationsOfType = annotations.get(type);
        boolean wasRemoved;
        if (annotationsOfType == null) {
            wasRemoved = false;
        } else {
            Collection<Annotation> candidates = Collections2.filter(annotationsOfType, new Predicate<Annotation>() {
                @Override
                public boolean apply(Annotation input) {
                    return input.start() == start && input.end() == end;
                }
            });
            // Nothing is removed unless exactly one annotation has this span; zero or several
            // matches return false.
            if (candidates.size() == 1) {
                wasRemoved = annotationsOfType.remove(candidates.iterator().next());
            } else {
                wasRemoved = false;
            }
        }
        lock.unlock();
        return wasRemoved;
    }

    /**
     * Returns all annotations of a certain type, begin and end position in the document.
     *
     * @param type  the type of the annotation
     * @param start the start coordinate of the annotation
     * @param end   the end coordinate of the annotation
     * @return all annotations with the specified position and type
     */
    public List<Annotation> getAnnotationsAt(String type, final int start, final int end) {
        List<Annotation> annotations = getAnnotations(type);
        return new ArrayList<>(Collections2.filter(annotations, new Predicate<Annotation>() {
            @Override
            public boolean apply(Annotation input) {
                return input.start() == start && input.end() == end;
            }
        }));
    }

    /**
     * Returns all annotations of a certain type that intersect with the specified range of the document, i.e.
     * there is at least one common character shared between begin and end position of the annotation and range.
     *
     * @param type  the type of the annotation
     * @param start the start coordinate of the range
     * @param end   the end coordinate of the range
     * @return all annotations of the specified type intersecting the range
     */
    public List<Annotation> getAnnotationsIntersectingRange(String type, final int start, final int end) {
        List<Annotation> annotations = getAnnotations(type);
        return new ArrayList<>(Collections2.filter(annotations, new Predicate<Annotation>() {
            @Override
            public boolean apply(Annotation input) {
                // Half-open overlap test. Example: for range (5,10), (3,6) and the empty (7,7)
                // match, while (0,5) and (10,12) do not.
                return input.start() < end && input.end() > start;
            }
        }));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Document document = (Document) o;

        if (!annotations.equals(document.annotations)) return false;
        if (!attributes.equals(document.attributes)) return false;
        if (!id.equals(document.id)) return false;
        if (!text.equals(document.text)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Annotations are left out of the hash. This is consistent with equals, since equal
        // documents also have equal text, id and attributes.
        int result = text.hashCode();
        result = 31 * result + id.hashCode();
        result = 31 * result + attributes.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Document{" +
                "text='" + text + '\'' +
                ", id='" + id + '\'' +
                ", annotations=" + annotations +
                ", attributes=" + attributes +
                ", lock=" + lock +
                '}';
    }

    @Override
    public Document clone() {
        // Returns Document, which narrows the Object type declared through DeepCloneable<Object>.
        Document clone = new Document(id, text);
        for (String key : annotations.keySet()) {
            for (Annotation annotation : getAnnotations(key)) {
                // Going through addAnnotation re-validates bounds and keeps each list sorted in
                // the clone.
                Annotation clonedAnnotation = clone.addAnnotation(annotation.start(), annotation.end(), annotation.type());
                for (String attributeKey : annotation.getAttributes()) {
                    // Attribute values are put by reference, so mutable values are shared between
                    // the original and the clone.
                    clonedAnnotation.addAttribute(attributeKey, annotation.getAttribute(attributeKey));
                }
                // Copies the current text, which may differ from the document text if setText was
                // used.
                clonedAnnotation.setText(annotation.getText());
            }
        }
        for (String attributeKey : attributes.keySet()) {
            clone.addAttribute(attributeKey, attributes.get(attributeKey));
        }
        return clone;
    }
}
