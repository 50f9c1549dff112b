package de.zalronix.libnki.evaluation.workflow.optimization;

import de.zalronix.libnki.document.DeepCloneable;
import de.zalronix.libnki.evaluation.performance.Metrics;
import de.zalronix.libnki.evaluation.performance.PerformanceMetricStatistics;
import de.zalronix.libnki.evaluation.workflow.CrossValidation;
import de.zalronix.libnki.evaluation.workflow.optimization.optimizable.Optimizable;
import de.zalronix.libnki.evaluation.workflow.optimization.optimizable.OptimizableResult;
import de.zalronix.libnki.model.LearningException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The {@link OptimizerWithCrossvalidation} applies a workflow performing a crossvalidation to data to optimize the
 * given target value (see {@link Optimizable}).
 *
 */
public class OptimizerWithCrossvalidation<D extends DeepCloneable<?>, T> {

	/**
	 * Logger for this class
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(OptimizerWithCrossvalidation.class);

	/**
	 * The workflow handles the building and evaluation of the models.
	 */
	private OptimizableWorkflowTemplate<D, T> workflow;

	/**
	 * The value that should be optimized.
	 */
	private Optimizable optimizable;

	/**
	 * The iterator that iterates over all parameters.
	 */
	private OptimizationParameterIterator<D, T> parameterGenerator;

	/**
	 * The crossvalidationing classifier used to train and evaluate.
	 */
	private CrossValidation<D> crossValidation;

	/**
	 * The name of the metric to optimize with.
	 */
	private String metricName;

	/**
	 * The type of the metric to optimize with.
	 */
	private String metricType;

	/**
	 * Constructor
	 *
	 * @param workflow
	 *            the workflow to apply to data.
	 * @param optimizable
	 *            the value used for optimization.
	 * @param parameterGenerator
	 *            the iterator that returns parameters sequentially.
	 * @param numberOfFolds
	 *            number of folds the corpus is split into.
	 * @param splittingSeed
	 *            seed for the splitting, i.e. shuffling.
	 * @param metricName
	 *            the name of the metric to optimize.
	 * @param metricType
	 *            the type of the metric to optimize.
	 */
	public OptimizerWithCrossvalidation(OptimizableWorkflowTemplate<D, T> workflow, Optimizable optimizable,
			OptimizationParameterIterator<D, T> parameterGenerator, int numberOfFolds, long splittingSeed,
			String metricName, String metricType) {
		this.workflow = workflow;
		this.optimizable = optimizable;
		this.parameterGenerator = parameterGenerator;
		// intermediate results of every fold are always printed
		this.crossValidation = new CrossValidation<D>(workflow, numberOfFolds, splittingSeed, true);
		this.metricName = metricName;
		this.metricType = metricType;
	}

	/**
	 * Performs the optimization-loop that subsequently tries out the provided parameters.
	 *
	 * @param documents
	 *            the data used for validating different optimization.
	 * @return the best-found configuration together with its performance.
	 */
	public OptimizationResult<T> optimize(List<D> documents) {
		long startOptimize = System.currentTimeMillis();

		// There is no held-out set here. The generator sees all documents, and cross validation
		// splits them anew in each round.
		this.parameterGenerator.initialize(documents);

		LOGGER.info("Starting optimizing with {} documents.", documents.size());

		// The counter is incremented at the start of each round, so it equals the number of rounds
		// started, and 0 if the iterator is empty.
		int numRounds = 0;
		T bestParameter = null;
		double bestObservedValue = Double.NEGATIVE_INFINITY;

		while (this.parameterGenerator.hasNext()) {

			numRounds++;
			LOGGER.info("Round {} in optimization. Starting crossvalidation with {} folds.", numRounds,
					this.crossValidation.getNumberOfFolds());

			T currentParameter = this.parameterGenerator.getNext();
			// Parameters must be set before cross validation, because every fold trains with them.
			this.workflow.updateParameters(currentParameter);
			// Fresh statistics for each round keep means from mixing configurations. The seed is
			// fixed and the document order is unchanged, so every configuration sees identical
			// folds.
			PerformanceMetricStatistics performanceMetricStatistics = new PerformanceMetricStatistics();

			// run the cross validation with the current parameters
			this.crossValidation.doCrossValidation(documents, performanceMetricStatistics);

			double value = Double.NEGATIVE_INFINITY;
			// Only the lookup is inside the try. The IllegalArgumentException that cross
			// validation throws when there are fewer documents than folds passes through
			// unchanged.
			try {
				// The target is the mean of the chosen metric over all folds, not a single fold's
				// value.
				value = Metrics.meanValue(performanceMetricStatistics, this.metricName, this.metricType);
			} catch (IllegalArgumentException e) {
				LOGGER.error("No metric with name {} and type {} has been computed.", new Object[] { this.metricName,
						this.metricType });
				throw new LearningException("Can not optimize a measure that is not being computed!");
			}

			// update the target value
			OptimizableResult optimizableResult = this.optimizable.update(value);
			boolean hasImproved = optimizableResult.hasImproved();

			if (hasImproved) {

				// The configuration is replaced only on improvement, so ties and worse rounds keep
				// the earlier one.
				bestParameter = currentParameter;
				// The Optimizable decides improvement and supplies the best value.
				bestObservedValue = optimizableResult.bestObservedValue();
				LOGGER.info("Increased target value in round {}. Current value is {}. Storing configuration.",
						new Object[] { numRounds, bestObservedValue });
			} else {
				LOGGER.info("No improvement wrt. target value in round {}. Current value is {}. Best value is {}.",
						new Object[] { numRounds, optimizableResult.currentValue(), bestObservedValue });
			}

			// should we continue?
			boolean continueOptimization = optimizableResult.doContinue();
			// Stopping early is left to the Optimizable. Otherwise every configuration is tried.
			if (!continueOptimization) {
				LOGGER.info("Stopping optimization.");
				break;
			}
		} // end while

		long endOptimize = System.currentTimeMillis();
		// Integer division logs whole seconds, so 2500 ms shows as 2.
		LOGGER.info("Finished Optimization in {} rounds. Total duration was {} seconds, the best value was {}.",
				numRounds, (endOptimize - startOptimize) / 1000, bestObservedValue);

		// This is null and negative infinity when no round improved.
		return new OptimizationResult<T>(bestParameter, bestObservedValue);
	}
}
