/*
 * Fixed names put on each Metric and matched by equals in lookups, so changing a value breaks
 * lookups of stored results.
 */
package de.zalronix.libnki.evaluation.performance;

/**
 * Contains important metric names.
 */
public final class PerformanceMetricNames {

    /**
     * These and the macro names tag the multi-class evaluator's whole-matrix results, which carry
     * an empty label.
     */
    public static final String ACCURACY = "accuracy";
    public static final String MICRO_FSCORE = "microFScore";
    public static final String MICRO_PRECISION = "microPrecision";
    public static final String MICRO_RECALL = "microRecall";

    public static final String MACRO_FSCORE = "macroFScore";
    public static final String MACRO_PRECISION = "macroPrecision";
    public static final String MACRO_RECALL = "macroRecall";

    /**
     * These are paired with a class label; the average and weighted names tag multi-token
     * summaries.
     */
    public static final String PRECISION = "precision";
    public static final String RECALL = "recall";
    public static final String FSCORE = "fScore";
    public static final String FALSE_POSITIVE_RATE = "falsePositiveRate";

    public static final String FSCORE_AVG = "fScoreAvg";
    public static final String FSCORE_WEIGHTED = "fScoreWeighted";


    /**
     * This class should not be instantiated.
     */
    private PerformanceMetricNames() {
    }

}
