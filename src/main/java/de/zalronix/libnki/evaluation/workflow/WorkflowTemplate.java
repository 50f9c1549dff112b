package de.zalronix.libnki.evaluation.workflow;

import de.zalronix.libnki.evaluation.performance.Metric;

import java.util.List;

/**
 * A {@link WorkflowTemplate} describes the specifics of such workflow, i.e. the {@link #train(List)
 * training-procedure} of classifiers and the {@link #apply(Object) application} of the trained classifiers to
 * documents.
 *
 * Evluation is done by calling evaluate on a set of testing data, which calls the prediction provided for each entry in
 * an instance of {@link WorkflowTemplate} and measures accuracy. This template helps to build automatic testing.
 *
 * @param <T>
 *            the type under consideration.
 */
public interface WorkflowTemplate<T> {

	/**
	 * Trains the internal models on a list of documents.
	 *
	 * @param documents
	 *            to train the models on.
	 */
	public void train(List<T> documents);

	/**
	 * Labels the given document, i.e. correctly sets the label specified in the implementing class.
	 *
	 * @param document
	 *            to label.
	 * @return labelled instance.
	 */
	public T apply(T document);

	/**
	 * Labels each instance of the given <code>documents</code> using the configured workflow and computes the
	 * measurements.
	 *
	 * @param documents
	 *            to classify and perform evaluation on.
	 * @return measurements of this classification.
	 */
	public List<Metric> evaluate(List<T> documents);

}
