/*
 * Holds the string names of annotation types, which Document uses as keys when it adds, looks up
 * or removes annotations by type.
 */
package de.zalronix.libnki.document;

/**
 * Contains all known annotations type constants.
 */
public class AnnotationTypes {

	public static final String SENTENCE = "sentence";

	public static final String TOKEN = "token";

	public static final String CHUNK = "chunk";

	/**
	 * Same string as AttributeTypes.LABEL, but used here as an annotation type key, not as an
	 * attribute name.
	 */
	public static final String LABEL = "label";

	public static final String PREDICTION = "prediction";

	public static final String WHITESPACE = "whitespace";

	public static final String PAGE = "page";

	public static final String PARAGRAPH = "paragraph";

	public static final String LINE = "line";

	/**
	 * Private constructor to avoid instantiation.
	 */
	private AnnotationTypes() {
	}

}
