package de.zalronix.libnki.evaluation.performance;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import dnl.utils.text.table.TextTable;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class can be used to compute multi-class metrics.
 * <p>
 * The confusion matrix is represented as a List of Lists, each of which represents a column in the confusion matrix:
 * <br/>
 * [[1, 2], [3, 4]] represents the matrix: <br/>
 * [1][2] <br/>
 * [3][4] <br/>
 * <p>
 * To keep the complexity of adding single predictions in the confusion matrix low, each new class observed in a
 * prediction causes an update to our labelIndexMapping. For a matrix with shape (n, n) this leads to an insert into n
 * lists and to creating a new list containing n elements.
 * </p>
 *
 * @param <T>
 *            the type of the labels
 */
public class PerformanceMetricsMultiClass<T> {
	private static final Logger LOGGER = LoggerFactory.getLogger(PerformanceMetricsMultiClass.class);
	/**
	 * Determines the singular object that can be referenced by a string name
	 */
	public static final String ID = "PerformanceMultiClass";
	/**
	 * Indices are dense, 0..n-1 in order of first appearance. The inverse view maps an index back
	 * to its label for printing.
	 */
	private final BiMap<T, Integer> labelIndexMapping;
	/**
	 * Square n x n matrix. The outer index is the true label and the inner index is the
	 * prediction, so confusionMatrix.get(truth).get(prediction) counts how often truth was
	 * predicted as prediction.
	 */
	private final List<List<Integer>> confusionMatrix = new ArrayList<>();

	/**
	 * Distinguishes the kinds of possible averages:
	 * <ul>
	 * <li><tt>MICRO</tt> Weights each instance equally across the whole data set.
	 * <li><tt>MACRO</tt> Weights each class equally across the data set.
	 * </ul>
	 *
	 */
	public enum Averaging {
		/** Weights each instance equally across the whole data set. */
		MICRO,
		/** Weights each class equally across the data set. */
		MACRO
	}

	/**
	 * Construct this class without predefined classes.
	 */
	public PerformanceMetricsMultiClass() {
		this(Collections.emptyList());
	}

	/**
	 * Construct this class with predefined classes.
	 * 
	 * @param labels
	 *            that are a priori known to be processed.
	 */
	public PerformanceMetricsMultiClass(Collection<T> labels) {
		labelIndexMapping = HashBiMap.create();
		for (T label : labels) {
			addIfNotPresent(label);
		}
	}

	/**
	 * Returns a list of class labels that are observed during evaluation.
	 *
	 * @return the score classes.
	 */
	public Set<T> labels() {
		// Live key set of the index map. Removing from it would leave gaps in the indices, which
		// addIfNotPresent and toString assume are dense.
		return labelIndexMapping.keySet();
	}

	/**
	 * Stores a new label in the confusionMatrix and also increases the list containing the numbers of classes.
	 * <p>
	 * This is a helper class for enabling dynamically growing confusion matrices.
	 *
	 * @param entry
	 *            the entry to be added.
	 */
	private void addIfNotPresent(T entry) {
		if (!labelIndexMapping.containsKey(entry)) {
			// we have to add an entry to the columns of the confusion matrix
			int entryLabelIndex = labelIndexMapping.keySet().size(); // number of existing classes
			labelIndexMapping.put(entry, entryLabelIndex);
			LOGGER.debug("Adding entry {}", entry);
			confusionMatrix.add(new ArrayList<>()); // add a new element to the confusion matrix
			// Growing keeps the matrix square. From 2x2 [[a,b],[c,d]], a third label first adds
			// [0,0], then appends 0 to every list, giving [[a,b,0],[c,d,0],[0,0,0]].
			if (entryLabelIndex == 0) {
				confusionMatrix.get(entryLabelIndex).add(0);
			} else {
				// adding a list represents a column in the matrix
				for (int k = 0; k < entryLabelIndex; k++) {
					confusionMatrix.get(entryLabelIndex).add(0);
				}
				// we have to add an element to all rows
				for (List<Integer> column : confusionMatrix) {
					// Appends to every list, including the one just created.
					column.add(column.size(), 0);
				}
			}
		}
	}

	/**
	 * Adds data in the confusionMatrix.
	 * <p>
	 * This only makes sense, if we not use one general prediction, but if we can make multiple predictions of variable
	 * class label per test instance.
	 * <p>
	 * The labels (columns) refer to the true labels and the predictions (labels) refer to other labels. For example, a
	 * confusion matrix in which Affe_label = [[10,1],[2,9]] means that 10 labels are truly classified as affe (first
	 * line) but 9 where classified as ape/monkey (second line). But 2 times it was predicted as Apple although it was a
	 * monkey and one time it was reverse.
	 *
	 * @param label
	 *            The ground truth or test label.
	 * @param prediction
	 *            The category label that was predicted by a classifier.
	 */
	public void add(T label, T prediction) {
		// Both labels must be registered before the lookups below, because get on an unknown key
		// returns null and unboxing it throws. Registering the label first gives a new truth label
		// the lower index.
		addIfNotPresent(label); // ensure that label is in the labelIndexMapping
		addIfNotPresent(prediction); // ensure that prediction is in the labelIndexMapping
		int labelIdx = labelIndexMapping.get(label);
		int predictionIdx = labelIndexMapping.get(prediction);
		// E.g. add(x, y) with x at index 0 and y at index 1 turns [[0,0],[0,0]] into
		// [[0,1],[0,0]].
		confusionMatrix.get(labelIdx).set(predictionIdx, confusionMatrix.get(labelIdx).get(predictionIdx) + 1);
	}

	/**
	 * @return the number of entries in the confusion matrix.
	 */
	public int numberOfExamples() {
		int numberOfExamples = 0;
		for (int column = 0; column < confusionMatrix.size(); column++) {
			for (int entry : confusionMatrix.get(column)) {
				numberOfExamples = numberOfExamples + entry;
			}
		}
		return numberOfExamples;
	}

	/**
	 * Method for averaged accuracy calculation: the number of true positives over all classes divided by the total
	 * number of examples.
	 *
	 * @return the averaged accuracy.
	 */
	public double accuracy() {
		// An empty matrix gives 0 rather than NaN through divideSafely.
		return divideSafely(truePositives(), numberOfExamples());
	}

	/**
	 * Calculation of the precision of a class (also called positive predicted value).
	 * <p>
	 * Precision is the number of true positives divided by the column entry of this class (this=TP+FP).
	 *
	 * @param label
	 *            of the class, for which the precision measure is for.
	 * @return the precision of the chosen class.
	 */
	public double precision(T label) {
		// Unknown labels are rejected here because the index lookup would otherwise return null.
		Preconditions.checkArgument(labelIndexMapping.containsKey(label), "Label '" + label + "' not present in metrics.");
		double numerator = truePositives(label);
		double denominator = (truePositives(label) + falsePositives(label));
		return divideSafely(numerator, denominator);
	}

	/**
	 * Calculation of the recall. <br>
	 * Recall is the number of true positives over true positives and false negatives combined.
	 *
	 * @param label
	 *            of the class, for which the recall measure is for.
	 * @return the recall.
	 */
	public double recall(T label) {
		Preconditions.checkArgument(labelIndexMapping.containsKey(label), "Label '" + label + "' not present in metrics.");
		double numerator = truePositives(label);
		double denominator = (truePositives(label) + falseNegatives(label));
		return divideSafely(numerator, denominator);
	}

	/**
	 * A measure that combines precision and recall by using the weighted harmonic mean over precision and recall.
	 *
	 * @param label
	 *            of the class, for which the fscore is chosen for.
	 * @param beta
	 *            the weight of recall relative to precision; must be positive.
	 * @return the fscore.
	 */
	public double fscore(T label, double beta) {
		Preconditions.checkArgument(labelIndexMapping.containsKey(label), "Label '" + label + "' not present in metrics.");
		if (beta <= 0.0) {
			throw new IllegalArgumentException(String.format("The given parameter beta '%f' is not a positive real number.", beta));
		}
		// F-beta = (b²+1)PR / (b²P + R). With beta 1, P 0.5 and R 1.0 this gives 1.0/1.5 ≈ 0.667;
		// P = R = 0 gives 0 instead of NaN.
		double betaSquared = Math.pow(beta, 2);
		double numerator = (betaSquared + 1.0) * precision(label) * recall(label);
		double denominator = betaSquared * precision(label) + recall(label);
		return divideSafely(numerator, denominator);
	}

	/**
	 * The false-positive rate of the class. The cardinality is this: the rate that a prediction is label but shouldn't
	 * be.
	 *
	 * @param label
	 *            of the class, for which the false-positive-rate is chosen for.
	 * @return the false-positive-rate.
	 */
	public double falsePositiveRate(T label) {
		// Unlike precision and recall, the label is not checked here, so an unknown label throws
		// NullPointerException when its missing index is unboxed.
		double falsePositives = falsePositives(label);
		double trueNegative = trueNegatives(label);
		return divideSafely(falsePositives, falsePositives + trueNegative);
	}

	/**
	 * The precision of the multi classifier. This calculation can be done macro-averaged and with micro-averaging.
	 * <ul>
	 * <li><tt>MICRO</tt> Calculate metrics globally by counting the total true positives and false positives.
	 * <li><tt>MACRO</tt> Calculate metrics for each label, and find their unweighted mean. This does not take label
	 * imbalance into account.
	 * </ul>
	 *
	 * @param averagingType
	 *            type of the averaging type.
	 * @return the averaged precision.
	 */
	public double precision(Averaging averagingType) {
		double numerator = 0, denominator = 0;
		switch (averagingType) {
		case MACRO:
			// Each class adds TP/(TP+FP). A class that was never predicted adds 0 but still counts
			// in the divisor n, e.g. per-class precisions 1.0 and 0.5 plus one unpredicted class
			// give 1.5/3 = 0.5.
			for (int i = 0; i < confusionMatrix.size(); i++) {
				numerator += divideSafely(confusionMatrix.get(i).get(i), (confusionMatrix.get(i).get(i) + falsePositives(i)));
			}
			denominator = confusionMatrix.size();
			break;
		case MICRO:
		default:
			// The false positives summed over all classes are every off-diagonal entry, i.e.
			// numberOfExamples - TP, so micro precision equals accuracy.
			numerator = truePositives();
			denominator += truePositives();
			for (int i = 0; i < confusionMatrix.size(); i++) {
				denominator += falsePositives(i);
			}
			break;
		}
		return divideSafely(numerator, denominator);
	}

	/**
	 * The recall of the multi classifier. This calculation can be done macro-averaged and with micro-averaging.
	 * <ul>
	 * <li><tt>MICRO</tt> Calculate metrics globally by counting the total true positives and false negatives.
	 * <li><tt>MACRO</tt> Calculate metrics for each label, and find their unweighted mean. This does not take label
	 * imbalance into account.
	 * </ul>
	 *
	 * @param averagingType
	 *            type of the averaging type.
	 * @return the averaged recall.
	 */
	public double recall(Averaging averagingType) {
		double numerator = 0, denominator = 0;
		int classDenominator;
		switch (averagingType) {
		case MACRO:
			for (int i = 0; i < confusionMatrix.size(); i++) {
				classDenominator = confusionMatrix.get(i).get(i) + falseNegatives(i);
				// A class with no true instances adds 0 but still counts in the divisor n, which
				// lowers macro recall.
				if (classDenominator != 0) {
					// only do so, if there is a recall
					numerator += divideSafely(confusionMatrix.get(i).get(i), classDenominator);
				}
			}
			denominator = confusionMatrix.size();
			break;
		case MICRO:
		default:
			// As with precision, the false negatives summed over all classes equal
			// numberOfExamples - TP, so micro recall also equals accuracy.
			numerator = truePositives();
			denominator += truePositives();
			for (int i = 0; i < confusionMatrix.size(); i++) {
				denominator += falseNegatives(i);
			}
			break;
		}
		return divideSafely(numerator, denominator);
	}

	/**
	 * Returns the fScore of the multi classifier. This calculation can be done macro-averaged and with
	 * micro-averaging.
	 * <ul>
	 * <li><tt>MICRO</tt> Calculate metrics globally by counting the total true positives, false positives and false
	 * negatives.
	 * <li><tt>MACRO</tt> Calculate metrics for each label, and find their unweighted mean. This does not take label
	 * imbalance into account.
	 * </ul>
	 *
	 * @param averagingType
	 *            type of the averaging type.
	 * @param beta
	 *            the weight of recall relative to precision; must be positive.
	 * @return the averaged fscore.
	 */
	public double fscore(Averaging averagingType, double beta) {
		if (beta <= 0.0) {
			throw new IllegalArgumentException(String.format("The given parameter beta '%f' is not a positive real number.", beta));
		}
		double betaSquared = Math.pow(beta, 2);
		// Macro F here combines macro precision and macro recall; it is not the mean of the
		// per-class fscores.
		double numerator = (betaSquared + 1.0) * precision(averagingType) * recall(averagingType);
		double denominator = betaSquared * precision(averagingType) + recall(averagingType);
		return divideSafely(numerator, denominator);

	}

	/**
	 * Returns the sum of false positives in the class labeled with the given Label.
	 *
	 * @param label
	 *            the label to sum the false positives for.
	 * @return the sum of false positives in the class labeled with the given Label.
	 */
	private int falsePositives(T label) {
		return falsePositives(labelIndexMapping.get(label));
	}

	/**
	 * Returns the sum of false positives in the column labeled with the given index.
	 * <p>
	 * False positives are entries located in the same column, excluding the diagonal.
	 *
	 * @param labelIndex
	 *            the labelIndex to sum the false positives for.
	 * @return the number of false positives in the column labeled with the given index.
	 */
	private int falsePositives(int labelIndex) {
		// Sums the column of labelIndex over the other true labels, i.e. how often labelIndex was
		// predicted for something else.
		int falsePositives = 0;
		for (int i = 0; i < confusionMatrix.size(); i++) {
				if (i != labelIndex) {
					falsePositives = falsePositives + confusionMatrix.get(i).get(labelIndex);
				}
		}
		return falsePositives;
	}

	/**
	 * Returns the sum of true positives in the class labeled with the given Label.
	 *
	 * @param label
	 *            the label to sum the true positives for.
	 * @return the sum of true positives in the class labeled with the given Label.
	 */
	private int truePositives(T label) {
		return truePositives(labelIndexMapping.get(label));
	}

	/**
	 * The sum of true positives in the matrix column labeled with the given index.
	 * <p>
	 * True positives are the entries on the diagonal.
	 *
	 * @param labelIndex
	 *            the labelIndex to sum the true positives for.
	 * @return the sum of true positives in the matrix column labeled with the given index.
	 */
	private int truePositives(int labelIndex) {
		int truePositives = 0;
		for (int i = 0; i < confusionMatrix.size(); i++) {
				// Only the diagonal entry matches, so the result is
				// confusionMatrix.get(labelIndex).get(labelIndex).
				if (i == labelIndex) {
					truePositives = truePositives + confusionMatrix.get(i).get(i);
				}
		}
		return truePositives;
	}

	/**
	 * Counts and returns the number of true positives over all classes. This is the diagonal sum of the confusion
	 * matrix.
	 *
	 * @return the number of true positives over all classes.
	 */
	private int truePositives() {
		int truePositives = 0;
		for (int i = 0; i < confusionMatrix.size(); i++) {
			truePositives = truePositives + confusionMatrix.get(i).get(i);
		}
		return truePositives;
	}

	/**
	 * Returns the number of false negatives for a given class Label. This is the sum of the off-diagonal values in the
	 * row corresponding to this class label.
	 *
	 * @param label
	 *            the label to get the number of false negatives for.
	 * @return the number of false negatives for a given class Label.
	 */
	private int falseNegatives(T label) {
		return falseNegatives(labelIndexMapping.get(label));
	}

	/**
	 * Returns the sum of all numbers in the matrix.
	 *
	 * @return the sum of all numbers in the matrix.
	 */
	private int tableSum() {
		int tableSum = 0;
		for (int i = 0; i < confusionMatrix.size(); i++) {
			List<Integer> list = confusionMatrix.get(i);
			for (int number : list) {
				tableSum = tableSum + number;
			}
		}
		return tableSum;
	}

	/**
	 * Returns the number of true negatives for this class.
	 *
	 * @param label
	 *            the label to get the number of true negatives for.
	 * @return the number of true negatives for this class.
	 */
	int trueNegatives(T label) {
		return trueNegatives(labelIndexMapping.get(label));
	}

	/**
	 * Input is the index in the list of distinct classes.
	 *
	 * @param labelIndex
	 *            The index in the list of distinct classes
	 *
	 * @return the number of true negatives for this class.
	 */
	private int trueNegatives(int labelIndex) {
		int tableSum = tableSum();
		// Counts everything outside the class's own row and column. For [[10,1],[2,9]] and class
		// 0: TP 10, FN 1, FP 2 and total 22, so TN is 9.
		int trueNegatives = tableSum - (truePositives(labelIndex) + falsePositives(labelIndex) + falseNegatives(labelIndex));
		return trueNegatives;
	}

	/**
	 * Computes false negatives for given class labelIndex.
	 * <p>
	 * False Negatives are entries in that row that are not at the diagonal
	 *
	 * @param labelIndex
	 *            The index in the list of distinct classes
	 *
	 * @return the number of false negatives for this class.
	 */
	private int falseNegatives(int labelIndex) {
		int falseNegatives = 0;
		for (int i = 0; i < confusionMatrix.size(); i++) {
			if (i != labelIndex) {
				// Sums the row of labelIndex off the diagonal, i.e. how often a true labelIndex
				// was predicted as another label.
				falseNegatives = falseNegatives + confusionMatrix.get(labelIndex).get(i);
			}
		}
		return falseNegatives;
	}

	/**
	 * Divides nominator and denominator if denominator != 0. Otherwise, returns zero.
	 *
	 * @param numerator
	 *            the numerator.
	 * @param denominator
	 *            the denominator.
	 *
	 * @return the result of the division.
	 */
	private double divideSafely(double numerator, double denominator) {
		double result;
		// A zero denominator yields 0, so empty classes and an empty matrix report 0 rather than
		// NaN or infinity.
		if (Math.abs(denominator) == 0) {
			result = 0.0;
		} else {
			result = numerator / denominator;
		}
		return result;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Avg. Accuracy:\t").append(accuracy()).append("\n");
		builder.append("Macro Prec.:\t").append(precision(Averaging.MACRO)).append("\n");
		builder.append("Micro Prec.:\t").append(precision(Averaging.MICRO)).append("\n");
		builder.append("Macro Recall:\t").append(recall(Averaging.MACRO)).append("\n");
		builder.append("Micro Recall:\t").append(recall(Averaging.MICRO)).append("\n");
		builder.append("Macro F1-Score:\t").append(fscore(Averaging.MACRO, 1.0)).append("\n");
		builder.append("Micro F1-Score:\t").append(fscore(Averaging.MICRO, 1.0)).append("\n\n\n");

		// One leading column holds the row label and one trailing column holds the row sum.
		int numColumns = confusionMatrix.size() + 2;
		String[] header = new String[numColumns];
		header[0] = "prediction \\ label";
		for (int i = 0; i < confusionMatrix.size(); i++) {
			// Relies on the dense 0..n-1 indices; a gap would make inverse().get return null.
			header[i + 1] = labelIndexMapping.inverse().get(i).toString();
		}
		header[numColumns - 1] = "sum";

		String[][] matrix = new String[confusionMatrix.size()][numColumns];
		for (int rowIdx = 0; rowIdx < confusionMatrix.size(); rowIdx++) {
			matrix[rowIdx][0] = labelIndexMapping.inverse().get(rowIdx).toString();
			int sum = 0;
			for (int columnIdx = 0; columnIdx < confusionMatrix.size(); columnIdx++) {
				int confusionMatrixEntry = confusionMatrix.get(columnIdx).get(rowIdx); //swap row/col for correct confusion matrix
				matrix[rowIdx][columnIdx + 1] = Integer.toString(confusionMatrixEntry);
				sum += confusionMatrixEntry;
			}
			// Rows are predictions, so this sum is how often the row label was predicted (its TP +
			// FP).
			matrix[rowIdx][numColumns - 1] = Integer.toString(sum);
		}
		TextTable tt = new TextTable(header, matrix);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// Every Java platform must support UTF-8, so this exception is not expected.
			PrintStream ps = new PrintStream(out, true, Charsets.UTF_8.toString());
			tt.printTable(ps, 0);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("please don't happen",e);
		}
		// Decoded with the same charset the stream was encoded with.
		builder.append(new String(out.toByteArray(),Charsets.UTF_8)).append("\n");

		return builder.toString();
	}

	/**
	 * @return a list of {@link Metric} collected from the evaluation: accuracy and the micro- and macro-averaged
	 *         fscore, precision and recall.
	 */
	public List<Metric> collectMetrices() {
		List<Metric> measures = new ArrayList<>();

		measures.add(new Metric("", ID, PerformanceMetricNames.ACCURACY, accuracy()));
		// micro-averaged accuracy equals accuracy

		measures.add(new Metric("", ID, PerformanceMetricNames.MICRO_FSCORE, fscore(Averaging.MICRO, 1.0)));
		measures.add(new Metric("", ID, PerformanceMetricNames.MICRO_PRECISION, precision(Averaging.MICRO)));
		measures.add(new Metric("", ID, PerformanceMetricNames.MICRO_RECALL, recall(Averaging.MICRO)));

		measures.add(new Metric("", ID, PerformanceMetricNames.MACRO_FSCORE, fscore(Averaging.MACRO, 1.0)));
		measures.add(new Metric("", ID, PerformanceMetricNames.MACRO_PRECISION, precision(Averaging.MACRO)));
		measures.add(new Metric("", ID, PerformanceMetricNames.MACRO_RECALL, recall(Averaging.MACRO)));

		return measures;
	}

}
