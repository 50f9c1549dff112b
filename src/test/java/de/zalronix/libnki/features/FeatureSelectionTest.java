/*
 * Tests FeatureSelection backed by a frequency-counting method: feature vectors are first set and
 * then added, statistics are computed, the top k features are selected, and a second selection
 * over the same method instance is compared with the first. Frequency keeps every feature
 * occurrence in a list and counts them in a multiset when statistics are computed.
 */
package de.zalronix.libnki.features;

import static org.junit.Assert.assertEquals;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class FeatureSelectionTest {

	/** A caller's method: ranks features by the number of vectors they occur in. */
	static class Frequency implements FeatureSelectionMethod<FeatureTuple, FeatureTuple> {
		/**
		 * Every occurrence from every vector is kept, so a feature repeated across vectors counts
		 * once per occurrence.
		 */
		private final List<FeatureTuple> features = new ArrayList<>();
		private final Multiset<FeatureTuple> counts = HashMultiset.create();

		@Override
		public void addFeatureVectors(List<FeatureTuple> vectors) {
			features.addAll(vectors);
		}

		@Override
		public void setFeatureVectors(List<List<FeatureTuple>> vectors) {
			// Replaces the collected occurrences instead of extending them, so occurrences added
			// before this call are lost.
			features.clear();
			for (List<FeatureTuple> vector : vectors) {
				features.addAll(vector);
			}
		}

		@Override
		public void computeFeatureStatistics() {
			// Counting starts again from zero, so repeated calls don't double the counts; without
			// this call the counts stay empty and nothing can be ranked.
			counts.clear();
			counts.addAll(features);
		}

		@Override
		public int numberOfDistinctFeatures() {
			return counts.elementSet().size();
		}

		@Override
		public Set<FeatureTuple> getTopFeatures(int k) {
			List<FeatureTuple> ranked = new ArrayList<>(counts.elementSet());
			// Sorts by descending count; with a 3, b 2 and c 1, the first two entries are a and b.
			ranked.sort((a, b) -> counts.count(b) - counts.count(a));
			// subList throws IndexOutOfBoundsException when k exceeds the number of distinct
			// features.
			return new HashSet<>(ranked.subList(0, k));
		}
	}

	@Test
	public void selectsTheTopFeatures() {
		FeatureTuple a = new FeatureTuple("word", "a");
		FeatureTuple b = new FeatureTuple("word", "b");
		FeatureTuple c = new FeatureTuple("pos", "NE");
		Frequency method = new Frequency();
		FeatureSelection<FeatureTuple> selection = new FeatureSelection<>(method);

		selection.setFeatureVectorss(Arrays.asList(Arrays.asList(a, c), Arrays.asList(a, b)));
		selection.addFeatureVectors(Arrays.asList(b, a));
		selection.computeStatistics();
		selection.selectFeatures(2);

		// a occurs 3 times, b twice, c once
		assertEquals(3, selection.numberOfDistinctFeatures());
		assertEquals(new HashSet<>(Arrays.asList(a, b)), selection.getSelectedFeatures());
		assertEquals(new HashSet<>(Arrays.asList("word=a", "word=b")), selection.asString());
		// This selection shares the method instance and selects the same two features, and the
		// test expects it to be equal to the first.
		FeatureSelection<FeatureTuple> same = new FeatureSelection<>(method);
		same.selectFeatures(2);
		assertEquals(selection, same);
	}

	@Test(expected = IllegalArgumentException.class)
	public void aNullMethodIsRefused() {
		new FeatureSelection<FeatureTuple>(null);
	}
}
