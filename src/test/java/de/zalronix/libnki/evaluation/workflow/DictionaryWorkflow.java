package de.zalronix.libnki.evaluation.workflow;

import de.zalronix.libnki.document.Annotation;
import de.zalronix.libnki.document.AnnotationTypes;
import de.zalronix.libnki.document.AttributeTypes;
import de.zalronix.libnki.document.Document;
import de.zalronix.libnki.evaluation.performance.Metric;
import de.zalronix.libnki.evaluation.performance.MultiTokenPerformance;
import de.zalronix.libnki.evaluation.workflow.optimization.OptimizableWorkflowTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A caller's workflow: remembers the labelled words of at least minLength characters from the training documents and
 * predicts them wherever they occur.
 */
public class DictionaryWorkflow implements OptimizableWorkflowTemplate<Document, Integer> {

	private final Map<String, String> dictionary = new HashMap<>();
	private int minLength = 1;
	public final List<Integer> parametersTried = new ArrayList<>();

	@Override
	public void updateParameters(Integer parameters) {
		minLength = parameters;
		parametersTried.add(parameters);
	}

	@Override
	public void train(List<Document> documents) {
		dictionary.clear();
		for (Document document : documents) {
			for (Annotation label : document.getAnnotations(AnnotationTypes.LABEL)) {
				if (label.length() >= minLength) {
					dictionary.put(label.getText(), label.<String>getAttribute(AttributeTypes.LABEL));
				}
			}
		}
	}

	@Override
	public Document apply(Document document) {
		// the optimizer validates every round on the same documents
		document.removeAnnotations(AnnotationTypes.PREDICTION);
		String text = document.getText();
		for (Map.Entry<String, String> entry : dictionary.entrySet()) {
			for (int i = text.indexOf(entry.getKey()); i >= 0; i = text.indexOf(entry.getKey(), i + 1)) {
				document.addAnnotation(i, i + entry.getKey().length(), AnnotationTypes.PREDICTION)
						.addAttribute(AttributeTypes.LABEL, entry.getValue());
			}
		}
		return document;
	}

	@Override
	public List<Metric> evaluate(List<Document> documents) {
		MultiTokenPerformance performance = new MultiTokenPerformance("O");
		for (Document document : documents) {
			performance.evaluate(apply(document));
		}
		return performance.collectMetrices();
	}

	/**
	 * One document "Bob met NAME in Berlin" per name: Bob and NAME are PER, Berlin is LOC. Each NAME occurs in one
	 * document only, so a trained dictionary finds Bob and Berlin in a test document and misses NAME: per document
	 * PER has precision 1 and recall 1/2 (fscore 2/3), LOC fscore 1, and the weighted fscore is 2/3 * 2/3 + 1/3 = 7/9.
	 */
	public static List<Document> corpus(String... names) {
		List<Document> documents = new ArrayList<>();
		for (String name : names) {
			Document document = new Document(name, "Bob met " + name + " in Berlin");
			label(document, 0, 3, "PER");
			label(document, 8, 8 + name.length(), "PER");
			label(document, 12 + name.length(), 18 + name.length(), "LOC");
			documents.add(document);
		}
		return documents;
	}

	private static void label(Document document, int start, int end, String label) {
		document.addAnnotation(start, end, AnnotationTypes.LABEL).addAttribute(AttributeTypes.LABEL, label);
	}
}
