package de.zalronix.libnki.evaluation.workflow.optimization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import de.zalronix.libnki.document.Document;
import de.zalronix.libnki.evaluation.CorpusSplitter;
import de.zalronix.libnki.evaluation.performance.MultiTokenPerformance;
import de.zalronix.libnki.evaluation.performance.PerformanceMetricNames;
import de.zalronix.libnki.evaluation.workflow.DictionaryWorkflow;
import de.zalronix.libnki.evaluation.workflow.optimization.optimizable.MaxOptimizable;
import de.zalronix.libnki.evaluation.workflow.optimization.optimizable.TokenizerOptimizable;
import de.zalronix.libnki.model.LearningException;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

/**
 * The parameter is the shortest word the dictionary remembers. For validation documents "Bob met NAME in Berlin",
 * the weighted fscore is 7/9 with 1 (Bob and Berlin found), 1/3 with 4 (Berlin only) and 0 with 7 (nothing).
 */
public class OptimizerTest {

	private static final String WEIGHTED = PerformanceMetricNames.FSCORE_WEIGHTED;
	private static final String TYPE = MultiTokenPerformance.ID;

	/** A caller's iterator over fixed values. */
	private static class Values implements OptimizationParameterIterator<Document, Integer> {
		private final List<Integer> values;
		private Iterator<Integer> iterator;
		private int corpusSize;

		Values(Integer... values) {
			this.values = Arrays.asList(values);
		}

		@Override
		public void initialize(Collection<Document> corpus) {
			corpusSize = corpus.size();
			iterator = values.iterator();
		}

		@Override
		public boolean hasNext() {
			return iterator.hasNext();
		}

		@Override
		public Integer getNext() {
			return iterator.next();
		}
	}

	private static List<Document> corpus() {
		return DictionaryWorkflow.corpus("Carla", "Dora", "Emil", "Frank", "Greta", "Hanna");
	}

	@Test
	public void findsTheBestParameterOnTheHeldOutSplit() {
		DictionaryWorkflow workflow = new DictionaryWorkflow();
		Values values = new Values(4, 1, 7);

		OptimizationResult<Integer> result = new Optimizer<Document, Integer>(workflow, new TokenizerOptimizable(),
				values, new CorpusSplitter<Document>(0.5, 1), WEIGHTED, TYPE).optimize(corpus());

		assertEquals(Integer.valueOf(1), result.getConfiguration());
		assertEquals(7.0 / 9, result.getBestValue(), 1e-9);
		assertEquals(Arrays.asList(4, 1, 7), workflow.parametersTried);
		// the parameters are generated from the training half only
		assertEquals(3, values.corpusSize);
	}

	@Test
	public void theOptimizableStopsEarly() {
		DictionaryWorkflow workflow = new DictionaryWorkflow();

		// 1/3 improves, 0 neither improves nor lies within epsilon 0 of the best: stop before 1 is tried
		OptimizationResult<Integer> result = new Optimizer<Document, Integer>(workflow, new MaxOptimizable(0, 1),
				new Values(4, 7, 1), new CorpusSplitter<Document>(0.5, 1), WEIGHTED, TYPE).optimize(corpus());

		assertEquals(Integer.valueOf(4), result.getConfiguration());
		assertEquals(1.0 / 3, result.getBestValue(), 1e-9);
		assertEquals(Arrays.asList(4, 7), workflow.parametersTried);
	}

	@Test
	public void theMeanOverTheFoldsDecides() {
		Values values = new Values(4, 1, 7);

		// Two folds of one document each. Trained on Carla's document, all of "Bob met Bob in Berlin" is found
		// (weighted fscore 1); trained on that one, Carla is missed (7/9). With 4, Bob is missed in both (1/3).
		OptimizationResult<Integer> result = new OptimizerWithCrossvalidation<Document, Integer>(new DictionaryWorkflow(),
				new TokenizerOptimizable(), values, 2, 0, WEIGHTED, TYPE).optimize(DictionaryWorkflow.corpus("Carla", "Bob"));

		assertEquals(Integer.valueOf(1), result.getConfiguration());
		assertEquals((1 + 7.0 / 9) / 2, result.getBestValue(), 1e-9);
		assertEquals(2, values.corpusSize);
	}

	@Test
	public void aMetricThatIsNotComputedIsRefusedByBothOptimizers() {
		try {
			new Optimizer<Document, Integer>(new DictionaryWorkflow(), new TokenizerOptimizable(), new Values(1),
					new CorpusSplitter<Document>(0.5, 1), "missing", TYPE).optimize(corpus());
			fail();
		} catch (LearningException e) {
			assertEquals("Can not optimize a measure that is not being computed!", e.getMessage());
		}
		try {
			new OptimizerWithCrossvalidation<Document, Integer>(new DictionaryWorkflow(), new TokenizerOptimizable(),
					new Values(1), 2, 0, WEIGHTED, "missing").optimize(corpus());
			fail();
		} catch (LearningException e) {
			assertEquals("Can not optimize a measure that is not being computed!", e.getMessage());
		}
	}
}
