package de.zalronix.libnki.evaluation.workflow.optimization;

import de.zalronix.libnki.evaluation.CorpusSplitter;
import de.zalronix.libnki.evaluation.performance.Metric;
import de.zalronix.libnki.evaluation.performance.Metrics;
import de.zalronix.libnki.evaluation.workflow.optimization.optimizable.Optimizable;
import de.zalronix.libnki.evaluation.workflow.optimization.optimizable.OptimizableResult;
import de.zalronix.libnki.model.LearningException;

import java.util.List;

import org.javatuples.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The {@link Optimizer} trains a workflow with different parameter-configurations on a training split of the data and
 * validates it on the remaining data to optimize the given target value (see {@link Optimizable}).
 *
 */
public class Optimizer<D, T> {

	/**
	 * Logger for this class
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(Optimizer.class);

	/**
	 * The workflow handles the building and evaluation of the models.
	 */
	private OptimizableWorkflowTemplate<D, T> workflow;

	/**
	 * The value that should be optimized.
	 */
	private Optimizable optimizable;

	/**
	 * The iterator that generates parameter-configurations to try out.
	 */
	private OptimizationParameterIterator<D, T> parameterGenerator;

	/**
	 * A corpus splitter that divides into training and validation data.
	 */
	private CorpusSplitter<D> corpusSplitter;

	/**
	 * The name of the metric to optimize with.
	 */
	private String metricName;

	/**
	 * The type of the metric to optimize with.
	 */
	private String metricType;

	/**
	 * Constructor with all parameters.
	 *
	 * @param workflow
	 *            the workflow to apply to data fold.
	 * @param optimizable
	 *            the value used for optimization.
	 * @param parameterGenerator
	 *            the iterator that returns parameter-configurations sequentially.
	 * @param corpusSplitter
	 *            the splitter to generate training and validation data.
	 * @param metricName
	 *            the name of the metric to optimize.
	 * @param metricType
	 *            the type of the metric to optimize.
	 */
	public Optimizer(OptimizableWorkflowTemplate<D, T> workflow, Optimizable optimizable,
			OptimizationParameterIterator<D, T> parameterGenerator, CorpusSplitter<D> corpusSplitter, String metricName,
			String metricType) {
		this.workflow = workflow;
		this.optimizable = optimizable;
		this.parameterGenerator = parameterGenerator;
		this.corpusSplitter = corpusSplitter;
		this.metricName = metricName;
		this.metricType = metricType;
	}

	/**
	 * Performs the optimization-loop that subsequently tries out the provided parameters on the validation data.
	 *
	 * @param documents
	 *            the data used for validating different optimization.
	 * @return the best-found configuration together with its performance.
	 */
	public OptimizationResult<T> optimize(List<D> documents) {
		long startOptimize = System.currentTimeMillis();

		// split data into training and validation
		Pair<List<D>, List<D>> split = this.corpusSplitter.split(documents);
		List<D> trainingSet = split.getValue0();
		// The split happens once, so every configuration is trained and validated on the same sets
		// and their values are comparable. The generator is initialized with training data only.
		List<D> validationSet = split.getValue1();

		// initialize the parameter iterator with the training data
		this.parameterGenerator.initialize(trainingSet);

		LOGGER.info("Starting optimization with {} documents. Validating on {} documents.", trainingSet.size(),
				validationSet.size());

		// This counts the rounds run so far and is incremented when a round starts.
		int numRounds = 0;
		T bestParameter = null;
		// These stay null and negative infinity if the iterator is empty or no round improves.
		double bestObservedValue = Double.NEGATIVE_INFINITY;

		// as long as there are parameters to evaluate:
		while (this.parameterGenerator.hasNext()) {
			numRounds++;

			LOGGER.info("Round {} in optimization.", numRounds);
			T currentParameter = this.parameterGenerator.getNext();
			// Parameters must be set before train, because training uses them.
			this.workflow.updateParameters(currentParameter);

			// train
			this.workflow.train(trainingSet);

			// evaluate
			List<Metric> metrics = this.workflow.evaluate(validationSet);

			// only keep values that we want to use for the optimization
			double value = Double.NEGATIVE_INFINITY;
			// An IllegalArgumentException from the lookup is taken to mean the metric is absent.
			// It ends the whole optimization with a LearningException, not just the round.
			try {
				value = Metrics.firstInList(metrics, this.metricName, this.metricType);
			} catch (IllegalArgumentException e) {
				LOGGER.error("No metric with name {} and type {} has been computed.", new Object[] { this.metricName,
						this.metricType });
				throw new LearningException("Can not optimize a measure that is not being computed!");
			}

			// update the target value
			OptimizableResult optimizableResult = this.optimizable.update(value);
			boolean hasImproved = optimizableResult.hasImproved();

			if (hasImproved) {

				// The stored configuration changes only on improvement, so later rounds that are
				// equal or worse do not replace it.
				bestParameter = currentParameter;
				// The best value comes from the Optimizable, which decides what counts as an
				// improvement.
				bestObservedValue = optimizableResult.bestObservedValue();
				LOGGER.info("Increased target value in round {}. Current value is {}. Storing configuration.",
						new Object[] { numRounds, bestObservedValue });
			} else {
				LOGGER.info("Target value has not increased in round {}. Current value is {}. Best observed value is {}.",
						new Object[] { numRounds, optimizableResult.currentValue(), bestObservedValue });
			}

			// should we continue?
			boolean continueOptimization = optimizableResult.doContinue();
			// Stopping early is left to the Optimizable. Otherwise the loop runs until the
			// iterator is exhausted.
			if (!continueOptimization) {
				LOGGER.info("Stopping optimization.");
				break;
			}
		} // end while

		long endOptimize = System.currentTimeMillis();
		// Integer division logs whole seconds, so 2500 ms shows as 2.
		LOGGER.info("Finished Optimization in {} rounds. Total duration was {} seconds, the best value was {}.",
				numRounds, (endOptimize - startOptimize) / 1000, bestObservedValue);

		return new OptimizationResult<T>(bestParameter, bestObservedValue);
	}
}
