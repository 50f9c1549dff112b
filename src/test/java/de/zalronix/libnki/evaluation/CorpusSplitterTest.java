/*
 * Checks CorpusSplitter, built from a training ratio and a seed. It tests the rounding of the
 * training size, that every element lands in one of the two parts, and that one seed repeats its
 * split. It also tests that bad ratios and corpora too small to split are refused.
 */
package de.zalronix.libnki.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.javatuples.Pair;
import org.junit.Test;

public class CorpusSplitterTest {

	private static List<Integer> numbers(int count) {
		List<Integer> numbers = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			numbers.add(i);
		}
		return numbers;
	}

	@Test
	public void splitsIntoTrainingAndTest() {
		Pair<List<Integer>, List<Integer>> split = new CorpusSplitter<Integer>(0.75, 7).split(numbers(10));

		// 7.5 rounds up to 8
		assertEquals(8, split.getValue0().size());
		assertEquals(2, split.getValue1().size());
		HashSet<Integer> all = new HashSet<>(split.getValue0());
		all.addAll(split.getValue1());
		// The union of both parts is all ten numbers, so nothing is lost or duplicated away.
		assertEquals(new HashSet<>(numbers(10)), all);
	}

	@Test
	public void theTrainingSizeIsRounded() {
		// 0.6 * 3 = 1.8 rounds to 2, 0.3 * 4 = 1.2 rounds to 1
		assertEquals(2, new CorpusSplitter<Integer>(0.6, 7).split(numbers(3)).getValue0().size());
		assertEquals(1, new CorpusSplitter<Integer>(0.3, 7).split(numbers(4)).getValue0().size());
	}

	@Test
	public void theSameSeedGivesTheSameSplit() {
		// Pair equality compares both lists element by element, so the order of the split must
		// repeat as well.
		assertEquals(new CorpusSplitter<Integer>(0.5, 3).split(numbers(20)),
				new CorpusSplitter<Integer>(0.5, 3).split(numbers(20)));
	}

	@Test
	public void badRatiosAndTooSmallCorporaAreRefused() {
		// The ratio must lie strictly between 0 and 1.
		for (double ratio : new double[] { 0.0, 1.0, -0.5 }) {
			try {
				new CorpusSplitter<Integer>(ratio, 0);
				fail("accepted ratio " + ratio);
			} catch (IllegalArgumentException expected) {
			}
		}
		// one document; two documents leave only half a test document at 0.75
		for (Pair<Double, Integer> refused : Arrays.asList(Pair.with(0.5, 1), Pair.with(0.75, 2))) {
			try {
				// By the rounding above, 0.5 of 1 document rounds to 1 and 0.75 of 2 rounds to 2,
				// putting the whole corpus in training.
				new CorpusSplitter<Integer>(refused.getValue0(), 0).split(numbers(refused.getValue1()));
				fail("split " + refused);
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
