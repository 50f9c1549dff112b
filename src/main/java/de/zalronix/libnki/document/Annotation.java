package de.zalronix.libnki.document;

import com.google.common.base.Preconditions;
import com.google.common.collect.Range;
import com.google.common.primitives.Ints;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.concurrent.ThreadSafe;

/**
 * An annotation denotes some span defined with begin and end in the document. An annotation is always owned by a {@link
 * Document}.
 * <p/>
 * An annotation is identified by begin, end, type, text and attributes, as well as the document id.
 */
@ThreadSafe
public class Annotation implements Comparable<Annotation> {

    /**
     * Closed-open range: start is included, end is excluded, and start == end gives an empty span
     * of length 0.
     */
    private final Range<Integer> range;
    private final String type;
    private final Document document;
    private String text;
    /**
     * ConcurrentHashMap: null names or null values are rejected with a NullPointerException.
     */
    private Map<String, Object> attributes;

    /**
     * Constructor specifying coordinates in document and type of annotation.
     *
     * @param start the begin coordinate of the annotation
     * @param end the end coordinate of the annotation
     * @param type the type of the annotation
     * @param document the document this annotations belongs to
     */
    Annotation(int start, int end, String type, Document document) {
	// Only checks ordering. Negative or out-of-text coordinates are rejected earlier by
	// Document.addAnnotation, the path that creates annotations.
	Preconditions.checkArgument(start <= end, "Start muss be smaller than end, but " + start + " is greater than " + end);
	// Example: in "hello world", closedOpen(6, 11) covers "world" and length() is 5.
	range = Range.closedOpen(start, end);
	this.type = type;
	attributes = new ConcurrentHashMap<>();
	// Must be assigned before getOriginalText() runs below, because that method reads the
	// document's text.
	this.document = document;
	// set annotation text to the corresponding text in the original document.
	text = getOriginalText();
    }

    /**
     * Gets the start coordinate of the annotation.
     * 
     * @return the start coordinate
     */
    public int start() {
	return range.lowerEndpoint();
    }

    /**
     * Gets the end coordinate of the annotation.
     * 
     * @return the end coordinate
     */
    public int end() {
	return range.upperEndpoint();
    }

    /**
     * Gets the length of the annotation.
     * 
     * @return the length
     */
    public int length() {
	return range.upperEndpoint() - range.lowerEndpoint();
    }

    /**
     * Gets the type of the annotation.
     * 
     * @return the type
     */
    public String type() {
	return type;
    }
 
    /**
     * Add an attribute to this annotation.
     * 
     * @param name the name of the attribute
     * @param value the value of the attribute
     * @param <T> the type of the attribute
     */
    public <T> void addAttribute(String name, T value) {
	attributes.put(name, value);
    }

    /**
     * Check, if the annotation has a certain attribute.
     * 
     * @param name the name of the attribute
     * @return <code>true</code>, if the attribute exists
     */
    public boolean hasAttribute(String name) {
	return attributes.containsKey(name);
    }

    /**
     * Get a set of all attribute names for this annotation.
     * 
     * @return the attribute names
     */
    public Set<String> getAttributes() {
	// Live view of the attribute map; removing a name from this set removes the attribute.
	return attributes.keySet();
    }

    /**
     * Get a set of all attribute names for this annotation that
     * have a certain prefix.
     *
     * @param prefix the prefix that is used for the filtering of attribute keys
     * @return a non-null set of attribute names
     */
    public Set<String> getAttributes(String prefix) {
        // Returns a separate copy, so the caller may change it without touching the annotation.
        Set<String> attributeKeysWithPrefix = new HashSet<>();
        for (String attributeKey : attributes.keySet()) {
            if (attributeKey.startsWith(prefix)) {
                attributeKeysWithPrefix.add(attributeKey);
            }
        }
        return attributeKeysWithPrefix;
    }

    /**
     * Removes all attributes with a certain prefix.
     * @param prefix the prefix that is used to select attributes for removal
     */
    public void removeAttributeByPrefix(String prefix) {
        Set<String> attributeKeysWithPrefix = getAttributes(prefix);
        // Removing keys through the live key set deletes the matching entries from the map.
        attributes.keySet().removeAll(attributeKeysWithPrefix);
    }

    /**
     * Gets the value for a given attribute. Returns <code>null</code>, if
     * attribute does not exist in this annotation.
     * 
     * @param name the name of the attribute
     * @return the value of the attribute
     */
    @SuppressWarnings("unchecked")
    public <T> T getAttribute(String name) {
	return (T) attributes.get(name);
    }

    /**
     * Get a reference to the document this annotation belongs to.
     * @return the document reference
     */
    public Document getDocument() {
        return document;
    }

    /**
     * Get the text of the annotation. This is typically the text
     * of the document at the coordinates of this annotation.
     * However, this variable can also be set independently.
     *
     * @return the text of this annotation
     */
    public String getText() {
        return text;
    }

    /**
     * Sets the text of the annotation.
     *
     * @param text the new text for the annotation
     */
    public void setText(String text) {
        // After this call, getText() can differ from getOriginalText(), and equals and hashCode
        // change with it.
        this.text = text;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Annotation that = (Annotation) o;

        // Uses the document id rather than the document object, so annotations on a cloned
        // document can be equal to the originals.
        if (!attributes.equals(that.attributes)) return false;
        if (!document.getId().equals(that.document.getId())) return false;
        if (!range.equals(that.range)) return false;
        if (text != null ? !text.equals(that.text) : that.text != null) return false;
        if (!type.equals(that.type)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals. Text and attributes are mutable, so the hash changes if
        // either is modified while the annotation sits in a hashed collection.
        int result = range.hashCode();
        result = 31 * result + type.hashCode();
        result = 31 * result + document.getId().hashCode();
        result = 31 * result + (text != null ? text.hashCode() : 0);
        result = 31 * result + (attributes.hashCode());
        return result;
    }

    /**
     * Compare this annotation with another. Sort by the order of occurence in the document, i.e.
     * ascending by begin and end position.
     *
     * @param o the other annotation to compare
     */
    @Override
    public int compareTo(Annotation o) {
        // Orders only by span, so a result of 0 does not imply equals. Example: (2,5) < (2,7) <
        // (3,4).
        int compare = Ints.compare(range.lowerEndpoint(), o.range.lowerEndpoint());
        if (compare == 0) {
            compare = Ints.compare(range.upperEndpoint(), o.range.upperEndpoint());
        }
        return compare;
    }

    @Override
    public String toString() {
        return "Annotation{" +
                "range=" + range +
                ", type='" + type + '\'' +
                ", text='" + text + '\'' +
                ", attributes=" + attributes +
                ", document=" + document.getId() +
                '}';
    }

    /**
     * Get the text of the annotation in the document.
     *
     * @return the text of the document in the range defined by this annotation
     */
    public String getOriginalText() {
        // Throws if the span lies outside the document text; addAnnotation checks this before the
        // annotation is built.
        return document.getText().substring(range.lowerEndpoint(), range.upperEndpoint());
    }
    
}
