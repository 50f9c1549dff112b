/*
 * Static helpers that turn iterables of annotations into their texts, original texts or attribute
 * values, each either as a lazy view or as an immutable list.
 */
package de.zalronix.libnki.util;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;

import de.zalronix.libnki.document.Annotation;

import java.util.List;

public final class Annotations {

	public static Iterable<String> texts(Iterable<Annotation> annotations) {
		// Iterables.transform returns a lazy view, so each text is read when the result is
		// iterated, not here.
		return Iterables.transform(annotations, AnnotationFunctions.TO_TEXT);
	}

	public static List<String> textsAsList(Iterable<Annotation> annotations) {
		// toList copies into an ImmutableList, which rejects null elements.
		return FluentIterable.from(texts(annotations)).toList();
	}

	public static Iterable<String> originalTexts(Iterable<Annotation> annotations) {
		return Iterables.transform(annotations, AnnotationFunctions.TO_ORIGINAL_TEXT);
	}

	public static List<String> originalTextsAsList(Iterable<Annotation> annotations) {
		return FluentIterable.from(originalTexts(annotations)).toList();
	}

	public static <T> Iterable<T> attributeValues(Iterable<Annotation> annotations, String attributeKey,
			T defaultValue, Class<T> valueClass) {
		// The view is lazy, so attributes are read and cast only when the caller iterates it.
		try {
			return Iterables.transform(annotations,
					new AnnotationFunctions.ToAttributeValueFunction<T>(attributeKey, defaultValue, valueClass));
		} catch (ClassCastException e) {
			throw new IllegalArgumentException("The given default value does not match the attributes value type.", e);
		}
	}

	public static <T> List<T> attributeValuesAsList(Iterable<Annotation> annotations, String attributeKey,
			T defaultValue, Class<T> valueClass) {
		try {
			// toList walks every annotation inside this try, so an attribute whose value is not of
			// valueClass surfaces as IllegalArgumentException.
			return FluentIterable.from(attributeValues(annotations, attributeKey, defaultValue, valueClass)).toList();
		} catch (ClassCastException e) {
			throw new IllegalArgumentException("The given default value does not match the attributes value type.", e);
		}
	}

	private Annotations() {
	}

}
