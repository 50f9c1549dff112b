/*
 * Guava Function objects that map an Annotation to its text, its original text, or one typed
 * attribute value with a fallback. Annotations uses them to transform iterables of annotations.
 */
package de.zalronix.libnki.util;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import de.zalronix.libnki.document.Annotation;

public final class AnnotationFunctions {

	public static Function<Annotation, String> TO_TEXT = new Function<Annotation, String>() {
		@Override
		public String apply(Annotation annotation) {
			return annotation.getText();
		}
	};

	public static Function<Annotation, String> TO_ORIGINAL_TEXT = new Function<Annotation, String>() {
		@Override
		public String apply(Annotation annotation) {
			return annotation.getOriginalText();
		}
	};

	public static class ToAttributeValueFunction<T> implements Function<Annotation, T> {

		private final String attributeKey;
		private final T defaultValue;
		private final Class<T> valueClass;

		public ToAttributeValueFunction(final String attributeKey, final T defaultValue, final Class<T> valueClass) {
			// A null default is rejected, so apply never returns null.
			Preconditions.checkArgument(defaultValue != null, "The given default must not be null.");
			this.attributeKey = attributeKey;
			this.defaultValue = defaultValue;
			this.valueClass = valueClass;
		}

		@Override
		public T apply(final Annotation annotation) {
			// valueClass.cast passes null through, so a missing attribute yields the default. A
			// non-null value of another type throws ClassCastException.
			final Optional<T> possibleAttributeValue = Optional.fromNullable(
					valueClass.cast(annotation.getAttribute(attributeKey)));
			return possibleAttributeValue.or(defaultValue);
		}
	}

	private AnnotationFunctions() {
	}

}
