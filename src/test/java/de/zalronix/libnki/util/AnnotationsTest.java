/*
 * Checks the Annotations helpers on two tokens of "Anna lives": the first covers "Anna" and has a
 * POS tag, and the second covers "lives" but has its text set to "live". textsAsList returns the
 * set text, originalTextsAsList returns the covered span, and missing attribute values are
 * replaced by the given default.
 */
package de.zalronix.libnki.util;

import static org.junit.Assert.assertEquals;

import de.zalronix.libnki.document.Annotation;
import de.zalronix.libnki.document.AnnotationTypes;
import de.zalronix.libnki.document.AttributeTypes;
import de.zalronix.libnki.document.Document;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AnnotationsTest {

	private static List<Annotation> tokens() {
		Document document = new Document("d1", "Anna lives");
		document.addAnnotation(0, 4, AnnotationTypes.TOKEN).addAttribute(AttributeTypes.POS_TAG, "NE");
		// Offsets 5 to 10 cover "lives", and setText makes the token's text differ from that span.
		document.addAnnotation(5, 10, AnnotationTypes.TOKEN).setText("live");
		return document.getAnnotations(AnnotationTypes.TOKEN);
	}

	@Test
	public void textsAndAttributeValues() {
		List<Annotation> tokens = tokens();
		assertEquals(Arrays.asList("Anna", "live"), Annotations.textsAsList(tokens));
		assertEquals(Arrays.asList("Anna", "lives"), Annotations.originalTextsAsList(tokens));
		// the second token has no POS tag and gets the default
		assertEquals(Arrays.asList("NE", "?"),
				Annotations.attributeValuesAsList(tokens, AttributeTypes.POS_TAG, "?", String.class));
	}

	@Test(expected = IllegalArgumentException.class)
	public void aValueOfTheWrongTypeIsRefused() {
		// The first token's POS tag is the String "NE", which does not match the Integer type
		// requested here.
		Annotations.attributeValuesAsList(tokens(), AttributeTypes.POS_TAG, 0, Integer.class);
	}

	@Test(expected = IllegalArgumentException.class)
	public void aNullDefaultIsRefused() {
		// The null default is refused even though the first token has a tag to return.
		Annotations.attributeValues(tokens(), AttributeTypes.POS_TAG, null, String.class);
	}
}
