package de.zalronix.libnki.evaluation.performance;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;
import com.google.common.collect.Sets;

import de.zalronix.libnki.document.Annotation;
import de.zalronix.libnki.document.AnnotationTypes;
import de.zalronix.libnki.document.AttributeTypes;
import de.zalronix.libnki.document.Document;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * This class is responsible for creating the document-level metric "multi-token task".
 * <p>
 * This depends strongly on the used document schema of COPA; here, we use the "label", "prediction".
 * <p>
 * Furthermore, it assumes that there is a default label and that there are only annotations in the expected annotation
 * set if the needed prediction equals the default label.
 * <p>
 * In a first step, it uses the "label" annotations as truth and search for predicted annotations for the range of the
 * true annotations and add it to the conflict matrix.
 * <p>
 * In a second step, it uses the left over "prediction" annotations and add it to the conflict matrix.
 * <p>
 * Afterwards, we use directly the {@link PerformanceMetricsMultiClass} implementation for computing accuracy,
 * precision, recall, f-score and so on.
 *
 */
public class MultiTokenPerformance {

	/**
	 * Determines the singular object that can be referenced by a string name
	 */
	public static final String ID = "MultiTokenPerformance";
	/**
	 * Accumulates over every evaluate call, so one instance covers a whole corpus; there is no
	 * reset.
	 */
	private final PerformanceMetricsMultiClass<String> performanceMetricsMultiClass = new PerformanceMetricsMultiClass<>();
	private final String defaultClass;
	/**
	 * Counts true label occurrences across all documents; it supplies the class weights in
	 * weightedFScore.
	 */
	private Multiset<String> trueInstanceCounter = HashMultiset.create();

	/**
	 * Constructs a new MultiTokenPerformance with the given default class name. This name is used to label
	 * negative results.
	 */
	public MultiTokenPerformance(String defaultClass) {
		this.defaultClass = defaultClass;
	}

	/**
	 * Evaluate one document from the given annotations "label" and "prediction".
	 *
	 * @param document
	 * 		the document to be evaluated
	 */
	public void evaluate(Document document) {
		List<Annotation> truth = document.getAnnotations(AnnotationTypes.LABEL);
		Set<Annotation> processedAnnotation = Sets.newHashSet();

		// evaluate labeled annotations
		for (Annotation annotation : truth) {
			// Only a truth annotation with exactly one overlapping prediction counts as matched.
			// With none or several, the truth is recorded as predicted defaultClass. Those
			// overlapping predictions stay unprocessed, so the loop below also records them
			// against defaultClass.
			List<Annotation> annotationsInRange = document.getAnnotationsAt(AnnotationTypes.PREDICTION,
					annotation.start(), annotation.end());
			if (annotationsInRange.size() == 1) {
				// COPA does not allow overlapping annotations so we have to kept only one annotation
				// otherwise the algorithm would report for example always less f-score as if the overlapping entities
				// were expected.
				Annotation requiredPrediction = annotationsInRange.get(0);
				// later, we have to check the annotations that are predicted but are not in the range of the label
				// annotations
				processedAnnotation.add(requiredPrediction);
				performanceMetricsMultiClass.add(annotation.getAttribute(AttributeTypes.LABEL),
						requiredPrediction.getAttribute(AttributeTypes.LABEL));
			} else {
				performanceMetricsMultiClass.add(annotation.getAttribute(AttributeTypes.LABEL), defaultClass);
			}
			// the instance counter are useful for calculating the weighted fscore
			trueInstanceCounter.add(annotation.getAttribute(AttributeTypes.LABEL));
		}

		// evaluate annotations that are positive predictions
		List<Annotation> predictionAnnotations = document.getAnnotations(AnnotationTypes.PREDICTION);
		// Sets.difference is a live view that relies on Annotation's equals and hashCode. Matched
		// predictions are excluded so they are not counted a second time.
		Sets.SetView<Annotation> remainingAnnotations = Sets.difference(Sets.newHashSet(predictionAnnotations),
				processedAnnotation);
		for (Annotation annotation : remainingAnnotations)
			// we are in the case that the label annotation is the default class and we are not in conflict
			performanceMetricsMultiClass.add(defaultClass, annotation.getAttribute(AttributeTypes.LABEL));
	}

	/**
	 * Returns the precision for the given label.
	 *
	 * @param label
	 * 		the label to get the precision for.
	 * @return the precision for the given label.
	 */
	public double precision(String label) {
		return performanceMetricsMultiClass.precision(label);
	}

	/**
	 * Returns the recall for the given label.
	 *
	 * @param label
	 * 		the label to get the recall for.
	 * @return the recall for the given label.
	 */
	public double recall(String label) {
		return performanceMetricsMultiClass.recall(label);
	}

	/**
	 * Returns the fScore value for the given label with the given beta. A high beta value stresses recall, while a
	 * low value stresses precision.
	 *
	 * @param label
	 * 		the label to get the fScore for.
	 * @param beta
	 * 		the classifiers bias towards recall (> 1) or precision (< 1).
	 * @return the fScore value for the given label.
	 */
	public double fscore(String label, double beta) {
		return performanceMetricsMultiClass.fscore(label, beta);
	}

	/**
	 * {@link #fscore(String, double)} (String, beta = 1.0).
	 *
	 * @param label
	 * 		the label to get the fscore for.
	 * @return the fscore for the given label.
	 */
	public double fscore(String label) {
		return fscore(label, 1.0);
	}

	/**
	 * Returns the average of all fScore-values ("macro-averaging").
	 *
	 * @return the average of all fscores.
	 */
	public double meanFScore() {
		double fscoreSum = 0.0;
		Set<String> labels = labels();

		// Without labels, the division below would be 0/0 and give NaN.
		if (labels.isEmpty()) {
			return 0.0;
		}

		for (String label : labels) {
			double currentFScore = fscore(label);
			fscoreSum += currentFScore;
		}

		// Unweighted mean over labels with defaultClass excluded, e.g. fscores 0.8 and 0.6 give
		// 0.7.
		return fscoreSum / labels.size();
	}

	/**
	 * Returns the fScore value for all elements that are labeled with classname label. Here, the returned value
	 * computed from all entries that are labeled as label even when the predictions did not match the true label.
	 * <p>
	 * This way the class is weighted by number of elements in the classes. For computing an avg. performance over all
	 * classes use {@link #meanFScore()} instead.
	 *
	 * @return the average fscore weighted by the number of labels per class.
	 */
	public double weightedFScore() {
		// Total number of truth annotations seen across all documents.
		int numberOfExamples = 0;
		for (String label : trueInstanceCounter.elementSet())
			numberOfExamples += trueInstanceCounter.count(label);

		if (numberOfExamples == 0) {
			return 0.0;
		}

		double weightedFScore = 0.0;

		// Weights come from truth counts, so a label that is only ever predicted has weight 0.
		// Only labels() is summed, so truth annotations carrying defaultClass keep their share of
		// the total and the weights then sum to less than 1. E.g. counts A=3, B=1 with fscores
		// 0.8, 0.4 give 0.8*0.75 + 0.4*0.25 = 0.7.
		for (String label : labels()) {
			double currentFScore = fscore(label);
			int numberOfTrueInstances = trueInstanceCounter.count(label);
			double weight = ((double) numberOfTrueInstances) / numberOfExamples;

			weightedFScore += currentFScore * weight;
		}

		return weightedFScore;
	}

	/**
	 * @return a list of {@link Metric} collected from the evaluation: precision, recall and fscore per label as well
	 * as the mean and the weighted fscore.
	 */
	public List<Metric> collectMetrices() {
		List<Metric> measures = new ArrayList<>();

		for (String label : labels()) {
			measures.add(new Metric(label, MultiTokenPerformance.ID, PerformanceMetricNames.PRECISION,
					performanceMetricsMultiClass.precision(label)));
			measures.add(new Metric(label, MultiTokenPerformance.ID, PerformanceMetricNames.RECALL,
					performanceMetricsMultiClass.recall(label)));
			measures.add(new Metric(label, MultiTokenPerformance.ID, PerformanceMetricNames.FSCORE,
					performanceMetricsMultiClass.fscore(label, 1.0)));
		}
		// Aggregate metrics carry an empty label since they belong to no single class.
		measures.add(new Metric("", MultiTokenPerformance.ID, PerformanceMetricNames.FSCORE_AVG, this.meanFScore()));
		measures.add(new Metric("", MultiTokenPerformance.ID, PerformanceMetricNames.FSCORE_WEIGHTED,
				this.weightedFScore()));
		return measures;
	}

	/**
	 * Returns a list of class labels that are observed during evaluation.
	 *
	 * @return the score classes.
	 */
	public Set<String> labels() {
		// Copied because the inner labels() is the live key view of the label index map. Removing
		// defaultClass from it directly would drop that class from the confusion matrix mapping.
		Set<String> labels = Sets.newHashSet(performanceMetricsMultiClass.labels());
		labels.remove(defaultClass);
		return labels;
	}

}
