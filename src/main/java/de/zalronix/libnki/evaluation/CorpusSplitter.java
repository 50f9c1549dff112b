package de.zalronix.libnki.evaluation;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.javatuples.Pair;

/**
 * <p>
 * This class allows to randomly split data into a training and test set.
 * <p>
 * It uses a stored seed to allow multiple splits on the same (enhanced) seed.
 *
 * @param <T>
 *         Any document instance.
 *         The documents that should be splitted.
 */
public class CorpusSplitter<T> {

	private double splitRatio;
	private long seed;

	/**
	 * Create a splitter for creating training and test corpora.
	 *
	 * @param ratio
	 *         The split ratio.
	 * @param seed
	 *         The seed for the underlying random generator.
	 */
	public CorpusSplitter(double ratio, long seed) {
		Preconditions.checkArgument(ratio > 0.0 && ratio < 1.0,
				"The split ratio must be between 0.0 and 1.0 but is " + ratio + "!");
		this.splitRatio = ratio;
		this.seed = seed;
	}

	/**
	 * @param instances
	 *         Any document instance.
	 *         The documents that should be splitted
	 * @return Two document lists; the train and test documents.
	 */
	public Pair<List<T>, List<T>> split(List<T> instances) {
		Preconditions.checkArgument(instances.size() > 1, "Lists with less than two elements can not be splitted.");
		// Guarantees at least one test document after rounding: the unrounded test share is at
		// least 1, and rounding below moves at most 0.5 of it. The training list can still be
		// empty, e.g. ratio 0.1 with 2 documents gives (int) 0.7 = 0.
		Preconditions.checkArgument(instances.size() - instances.size() * splitRatio >= 1,
				"Number of documents is to small for split ratio the " + splitRatio + "!");
		List<T> trainingInstances = Lists.newArrayList();
		List<T> testInstances = Lists.newArrayList();
		Random random = new Random(seed);
		// Shuffles the caller's list in place. A fresh Random built from the stored seed makes
		// repeated calls on the same input order yield the same split.
		Collections.shuffle(instances, random);
		// Rounds half up, e.g. ratio 0.75 with 10 documents gives (int) 8.0 = 8, and ratio 0.6
		// with 3 documents gives (int) 2.3 = 2.
		int trainsetSize = (int) (splitRatio * instances.size() + .5);
		for (int i = 0; i < instances.size(); i++)
			if (i < trainsetSize)
				trainingInstances.add(instances.get(i));
			else
				testInstances.add(instances.get(i));
		return new Pair<List<T>, List<T>>(trainingInstances, testInstances);
	}

}
