package de.zalronix.libnki.evaluation.performance;

import com.google.common.collect.HashMultiset;

import de.zalronix.libnki.document.Annotation;
import de.zalronix.libnki.document.AnnotationTypes;
import de.zalronix.libnki.document.AttributeTypes;
import de.zalronix.libnki.document.Document;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * This class is responsible for creating the document level metrics for the label task and the token task.
 * <p>
 * This depends strongly on the used document schema of COPA; here, we use the "label", "prediction".
 * <p>
 * Furthermore, both ignore the case of a document-based multi-label task that does not predict any label.
 * <p>
 * They differ in the way multiple identical annotations in a document manifest; the multi-token task ignores it while
 * the multi-label task takes it into account.
 * <p>
 * This implementation does only support the multi label task, but handle the way of multiple identical annotations
 * taking into account by the class property.
 */
public class DocumentLevelPerformance {
    /**
     * If true, multiple occurrences of identical entities are ignored.
     */
    private final boolean bagOfEntities;
    /**
     * For measuring precision, recall, and fScore values for a measure in which all tokens are counted.
     */
    public static final String ID_ALL_ENTITIES = "DocumentLevelPerformance";
    /**
     * For measuring precision, recall, and fScore values for a measure in which unique entities are taken into account
     * only.
     */
    public static final String ID_UNIQUE_ENTITIES = "DocumentLevelPerformance unique entities";

    /**
     * Constructs a DocumentLevelPerformance.
     *
     * @param bagOfEntities if true, the evaluation will ignore multiple occurrences of entities
     */
    public DocumentLevelPerformance(boolean bagOfEntities) {
        this.bagOfEntities = bagOfEntities;
    }

    /**
     * Constructs a DocumentLevelPerformance.
     */
    public DocumentLevelPerformance() {
        this(false);
    }

    /**
     * Evaluate one document by the given annotations "label" and "prediction".
     *
     * @param document the document to be evaluated
     * @return boolean if predictions and truth are equal
     */
    public boolean evaluate(Document document) {
        Map<String, Collection<String>> truth = this.getLabelAnnotationsAsString(document
                .getAnnotations(AnnotationTypes.LABEL));
        Map<String, Collection<String>> prediction = this.getLabelAnnotationsAsString(document
                .getAnnotations(AnnotationTypes.PREDICTION));

        boolean equalLabelAndPredictionKeys = true;
        // Needed because evaluatePredictions only walks the truth labels, so a label that is only
        // predicted would otherwise go unnoticed.
        if (!prediction.keySet().equals(truth.keySet())) {
            equalLabelAndPredictionKeys = false;
        }

        boolean equalLabelAndPredictionText = this.evaluatePredictions(truth, prediction);

        // A document with neither label nor prediction annotations evaluates to true, since both
        // maps are empty.
        return equalLabelAndPredictionKeys && equalLabelAndPredictionText;
    }

    /**
     * Evaluates the equality of given truth and prediction.
     *
     * @param truth      the truth of an evaluated document
     * @param prediction the prediction of an evaluated document
     * @return true if truth and prediction are equal
     */
    private boolean evaluatePredictions(Map<String, Collection<String>> truth,
                                        Map<String, Collection<String>> prediction) {
        boolean isCorrect = true;
        // Stops at the first truth label whose mentions differ; the result is a single boolean, so
        // later labels need not be checked.
        for (Map.Entry<String, Collection<String>> label : truth.entrySet()) {
            if (!prediction.containsKey(label.getKey())) {
                isCorrect = false;
                break;
            }

            // take the possibility of different labels into account:
            // by casting to the multiset, identical mentions are not removed
            boolean labelsAndPredictionsAreEqual = HashMultiset.create(label.getValue()).equals(
                    HashMultiset.create(prediction.get(label.getKey())));
            if (!labelsAndPredictionsAreEqual) {
                isCorrect = false;
                break;
            }
        }

        return isCorrect;
    }

    /**
     * Returns to the given collection of annotations a corresponding mapping between label and mentions.
     *
     * @param annotations the annotations that should be mapped
     * @return a mapping between label and mentions
     */
    private Map<String, Collection<String>> getLabelAnnotationsAsString(List<Annotation> annotations) {
        Map<String, Collection<String>> map = new HashMap<String, Collection<String>>();

        for (Annotation annotation : annotations) {
            String labelValue = annotation.getAttribute(AttributeTypes.LABEL);
            if (!map.containsKey(labelValue)) {
                // With bagOfEntities a HashSet collapses repeated mentions, so the multiset
                // comparison later sees each text once. Otherwise the ArrayList keeps every
                // occurrence and the counts must match, e.g. truth [a, a] and prediction [a]
                // differ only in the list case.
                Collection<String> mentions = this.bagOfEntities ? new HashSet<String>() : new ArrayList<String>();
                map.put(labelValue, mentions);
            }
            // Mentions are compared by their original text in any order, not by position.
            map.get(labelValue).add(annotation.getOriginalText());
        }

        return map;
    }
}
