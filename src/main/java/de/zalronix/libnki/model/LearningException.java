package de.zalronix.libnki.model;

/**
 * Thrown when learning or optimizing a model cannot go on.
 */
public class LearningException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public LearningException(String message) {
		super(message);
	}
}
