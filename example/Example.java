/*
 * Builds six one-sentence documents whose capitalised words are labelled LOC (Paris, Berlin, Rome)
 * or PER. It then runs a three-fold cross-validation of a dictionary tagger over them and prints
 * the gathered statistics and the mean weighted fscore. CrossValidation drives train and evaluate.
 * evaluate writes "prediction" annotations into each test document and scores it with
 * MultiTokenPerformance. The fold metrics collect in one PerformanceMetricStatistics.
 */
import de.zalronix.libnki.document.Annotation;
import de.zalronix.libnki.document.Document;
import de.zalronix.libnki.evaluation.performance.Metric;
import de.zalronix.libnki.evaluation.performance.Metrics;
import de.zalronix.libnki.evaluation.performance.MultiTokenPerformance;
import de.zalronix.libnki.evaluation.performance.PerformanceMetricNames;
import de.zalronix.libnki.evaluation.performance.PerformanceMetricStatistics;
import de.zalronix.libnki.evaluation.workflow.CrossValidation;
import de.zalronix.libnki.evaluation.workflow.WorkflowTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cross-validates a workflow that tags every word it saw labelled in training, and prints the statistics.
 */
public class Example {

	/** The caller's workflow: a dictionary of the labelled words of the training documents. */
	static class DictionaryTagger implements WorkflowTemplate<Document> {
		private final Map<String, String> dictionary = new HashMap<>();

		@Override
		public void train(List<Document> documents) {
			// Clearing makes each train call learn from the given documents only, so words from an
			// earlier fold do not carry into the next one.
			dictionary.clear();
			for (Document document : documents) {
				for (Annotation label : document.getAnnotations("label")) {
					// A word labelled more than once keeps the label of its last occurrence.
					dictionary.put(label.getText(), label.<String>getAttribute("label"));
				}
			}
		}

		@Override
		public Document apply(Document document) {
			for (Map.Entry<String, String> entry : dictionary.entrySet()) {
				String word = entry.getKey();
				// Searching again from i + 1 finds every occurrence, including overlapping ones,
				// and each one gets its own prediction.
				for (int i = document.getText().indexOf(word); i >= 0; i = document.getText().indexOf(word, i + 1)) {
					document.addAnnotation(i, i + word.length(), "prediction").addAttribute("label", entry.getValue());
				}
			}
			// The predictions are added to the document passed in, and that same document is
			// returned.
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
	}

	public static void main(String[] args) {
		String[] texts = { "Anna flew from Paris to Berlin", "Berlin welcomed Anna", "Paul stayed in Paris",
				"Anna and Paul met in Rome", "Rome is far from Berlin", "Paul called Maria in Rome" };
		List<Document> documents = new ArrayList<>();
		for (int i = 0; i < texts.length; i++) {
			Document document = new Document("doc" + i, texts[i]);
			for (String word : texts[i].split(" ")) {
				// Only words starting with a capital letter get a label: Anna does, flew does not.
				if (Character.isUpperCase(word.charAt(0))) {
					// indexOf gives the first occurrence, and each capitalised word appears once
					// in its text, so this is the word's own position.
					int start = texts[i].indexOf(word);
					// matches needs the whole word to equal one of the three city names, so e.g.
					// Paul becomes PER.
					String label = word.matches("Paris|Berlin|Rome") ? "LOC" : "PER";
					document.addAnnotation(start, start + word.length(), "label").addAttribute("label", label);
				}
			}
			documents.add(document);
		}

		PerformanceMetricStatistics statistics = new PerformanceMetricStatistics();
		// Three folds over six documents.
		new CrossValidation<Document>(new DictionaryTagger(), 3, 1, false).doCrossValidation(documents, statistics);

		System.out.print(statistics);
		// meanValue averages, over the folds, the weighted fscore that MultiTokenPerformance
		// reported.
		System.out.println("mean fScoreWeighted: "
				+ Metrics.meanValue(statistics, PerformanceMetricNames.FSCORE_WEIGHTED, MultiTokenPerformance.ID));
	}
}
