/*
 * Holds string keys for the attribute maps of Annotation and Document, read back through
 * getAttribute and hasAttribute.
 */
package de.zalronix.libnki.document;

/**
 * Constants for all known annotation attribute types.
 */
public class AttributeTypes {

    /**
     * Unlike most keys here this one is upper case; map lookups are case-sensitive, so "text"
     * would not find a value stored under it.
     */
    public static final String TEXT = "TEXT";

    public static final String POS_TAG = "POS";

    public static final String LABEL = "label";

    public static final String TOKEN_TYPE = "tokenType";

    public static final String CHUNK_TYPE = "chunkType";

    public static final String PAGENO = "pageno";

    public static final String LEMMA = "lemma";

    public static final String LINE_INDEX = "lineIndexInDocument";

    public static final String LINE_INDEX_PAGE = "lineIndexInPage";

    public static final String LINE_INDEX_PARAGRAPH = "lineIndexInParagraph";

    /**
     * Private constructor to avoid instantiation.
     */
    private AttributeTypes() {
    }

}
