package de.zalronix.libnki.evaluation.performance;

import java.util.ArrayList;
import java.util.List;

/**
 * Specialized representation of the {@link PerformanceMetricsMultiClass} to compute the token predication performance.
 *
 */
public class TokenPerformance extends PerformanceMetricsMultiClass<String> {

	/** The ID of the metrices used in the classification task. */
	public static final String ID = "TokenPerformance";

	/** The IOB-zoned beginning of the label. */
	private final String labelStart;

	/** The IOB-zoned continuation of the label. */
	private final String labelContinued;

	/**
	 * Constructor.
	 *
	 * @param labelStart
	 *            the IOB-zoned beginning of the label.
	 * @param labelContinued
	 *            the IOB-zoned continuation of the label.
	 */
	public TokenPerformance(String labelStart, String labelContinued) {
		// Both markers are later used as regular expressions by replaceFirst, so regex
		// metacharacters in them are interpreted as pattern syntax, not matched literally.
		this.labelStart = labelStart;
		this.labelContinued = labelContinued;
	}

	@Override
	public void add(String label, String prediction) {
		// Strips the first start marker and then the first continuation marker, so both parts of
		// one entity count under one label. For example, with markers "B-" and "I-", "B-PER" and
		// "I-PER" both become "PER".
		String simpleLabel = label.replaceFirst(this.labelStart, "").replaceFirst(this.labelContinued, "");
		String simplePrediction = prediction.replaceFirst(this.labelStart, "").replaceFirst(this.labelContinued, "");
		super.add(simpleLabel, simplePrediction);
	}

	@Override
	public List<Metric> collectMetrices() {
		List<Metric> measures = new ArrayList<>();
		// Adds one group of four metrics for each label collected by the superclass.
		for (String label : this.labels()) {
			measures.add(new Metric(label, ID, PerformanceMetricNames.PRECISION, this.precision(label)));
			measures.add(new Metric(label, ID, PerformanceMetricNames.RECALL, this.recall(label)));
			measures.add(new Metric(label, ID, PerformanceMetricNames.FALSE_POSITIVE_RATE, this.falsePositiveRate(label)));
			// A weight of 1.0 counts precision and recall equally.
			measures.add(new Metric(label, ID, PerformanceMetricNames.FSCORE, this.fscore(label, 1.0)));
		}
		return measures;
	}
}
