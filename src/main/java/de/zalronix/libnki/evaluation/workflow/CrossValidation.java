package de.zalronix.libnki.evaluation.workflow;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import de.zalronix.libnki.document.DeepCloneable;
import de.zalronix.libnki.evaluation.performance.Metric;
import de.zalronix.libnki.evaluation.performance.PerformanceMetricStatistics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The {@link CrossValidation} uses the workflow provided with the constructor and evaluates the labels using the
 * provided {@link WorkflowTemplate#train(List)} and {@link WorkflowTemplate#evaluate(List)} methods.
 *
 * Documents (elements of the list) are split into folds and training and test sets are determined. Documents are
 * shuffled with a provided seed before the splitting. The workflow is trained on the training set and measures are
 * computed for the test set.
 *
 * @param <T>
 *            the type of list entries.
 */
public class CrossValidation<T extends DeepCloneable<?>> {

	/**
	 * Logger for this class
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(CrossValidation.class);

	/**
	 * The workflow handles the building and evaluation of the models.
	 */
	private WorkflowTemplate<T> workflow;

	/**
	 * Number of folds the corpus is split into.
	 */
	private int numberOfFolds;

	/**
	 * Seed for the splitting, i.e. shuffling.
	 */
	private long splittingSeed;

	/**
	 * <code>True</code> iff one wants to print the found metrices.
	 */
	private boolean printIntermediateResults;

	/**
	 * Constructor with default parameters.
	 *
	 * @param workflow
	 *            which handles building and evaluation.
	 */
	public CrossValidation(WorkflowTemplate<T> workflow) {
		// Defaults are five folds, seed 0 and no per-metric logging.
		this(workflow, 5, 0, false);
	}

	/**
	 * Constructor with all parameters.
	 *
	 * @param workflow
	 *            which handles building and evaluation.
	 * @param numberOfFolds
	 *            number of folds the corpus is split into.
	 * @param splittingSeed
	 *            seed for the splitting, i.e. shuffling.
	 * @param printIntermediateResults
	 *            <code>True</code> iff one wants to print the found metrices.
	 */
	public CrossValidation(WorkflowTemplate<T> workflow, int numberOfFolds, long splittingSeed,
			boolean printIntermediateResults) {
		this.workflow = workflow;
		this.numberOfFolds = numberOfFolds;
		this.splittingSeed = splittingSeed;
		this.printIntermediateResults = printIntermediateResults;
	}

	/**
	 * @return the internal number of folds used for the cross validation.
	 */
	public int getNumberOfFolds() {
		return this.numberOfFolds;
	}

	/**
	 * Perfroms a cross validation on the given documents.
	 *
	 * @param documents
	 *            to evaluate the cross validation on.
	 * @param metrics
	 *            a holder for the metrices that are computed while evaluating.
	 * @return the measurements obtained with the cross validation.
	 */
	public List<Metric> doCrossValidation(List<T> documents, PerformanceMetricStatistics metrics) {

		// This guarantees a test fold of at least one document. The check runs before any copying
		// or training.
		Preconditions.checkArgument(documents.size() >= this.numberOfFolds,
				"Number of documents (%s) is not sufficient for the required number of folds (%s).", documents.size(),
				this.numberOfFolds);

		// The shuffle works on a copy, so the caller's list keeps its order.
		ArrayList<T> copyOfDocuments = Lists.newArrayList(documents);
		// A fixed seed gives the same folds for the same input order, so repeated runs can be
		// compared.
		Collections.shuffle(copyOfDocuments, new Random(this.splittingSeed));
		// Integer division drops the remainder. For example, 23 documents in 5 folds give folds of
		// 4, and the last 3 shuffled documents are never tested and always train.
		int testFoldSize = copyOfDocuments.size() / this.numberOfFolds;

		List<Metric> allMetrics = Lists.newArrayList();

		// evaluate for each fold
		for (int foldNumber = 0; foldNumber < this.numberOfFolds; foldNumber++) {

			int testSubsetStart = testFoldSize * foldNumber;
			int testSubsetEnd = testFoldSize * foldNumber + testFoldSize;

			// deep clone the list
			List<T> documentsClone = new ArrayList<>();
			// Each fold gets fresh clones, so anything train or evaluate changes on the documents
			// does not carry into later folds.
			for (T t : copyOfDocuments) {
				documentsClone.add((T) t.clone());
			}

			List<T> testInstances = new ArrayList<>(documentsClone.subList(testSubsetStart, testSubsetEnd));
			// removeAll matches by equals. A training document equal to any test document is
			// removed as well.
			documentsClone.removeAll(testInstances);
			List<T> trainingInstances = new ArrayList<>(documentsClone);

			LOGGER.info("Evaluating fold {} with {} train and {} test documents.", new Object[] { foldNumber + 1,
					trainingInstances.size(), testInstances.size() });

			// train the workflow with the training data
			this.workflow.train(trainingInstances);
			// evaluate the workflow on the test data
			List<Metric> measures = this.workflow.evaluate(testInstances);
			// Fold results are appended in fold order and are not averaged here.
			allMetrics.addAll(measures);
			if (this.printIntermediateResults) {
				for (Metric measure : measures) {
					// The English locale keeps a decimal point whatever the default locale is.
					LOGGER.info(String.format(Locale.ENGLISH, "%s %s %s: %.4f.", measure.getLabel(), measure.getName(),
							measure.getType(), measure.getValue()));
				}
			}
			// compute the statistics of the measurements
			metrics.addValueForMetrics(measures);
		} // end folds
		return allMetrics;
	}
}
