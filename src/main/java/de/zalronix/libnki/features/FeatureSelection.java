/*
 * Wraps a FeatureSelectionMethod, forwards feature vectors and statistics requests to it, and
 * keeps the set of feature tuples chosen last. selectFeatures replaces that set with the method's
 * top k result, and setSelectedFeatures installs a set from outside. Equality and hashing cover
 * both the method and the chosen set. asString turns the chosen tuples into their string forms.
 */
package de.zalronix.libnki.features;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.concurrent.NotThreadSafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NotThreadSafe
public class FeatureSelection<T> implements Serializable {

	private static final long serialVersionUID = 3446995528923868016L;
	private static final Logger LOGGER = LoggerFactory.getLogger(FeatureSelection.class);

	/**
	 * Raw type, so the set returned by getTopFeatures is stored unchecked as a set of
	 * FeatureTuple.
	 */
	FeatureSelectionMethod method;
	/**
	 * Empty until selectFeatures or setSelectedFeatures runs.
	 */
	Set<FeatureTuple> topFeatureTuples;

	public FeatureSelection(final FeatureSelectionMethod method) {
		Preconditions.checkArgument(method != null, "FeatureSelectionMethod must not be null.");
		this.method = method;
		this.topFeatureTuples = new HashSet<>();
	}

	public void addFeatureVectors(final List<T> featureVectors) {
		method.addFeatureVectors(featureVectors);
	}

	public void setFeatureVectorss(final List<List<T>> featureVectorss) {
		method.setFeatureVectors(featureVectorss);
	}

	public void computeStatistics() {
		method.computeFeatureStatistics();
	}

	public int numberOfDistinctFeatures() {
		return method.numberOfDistinctFeatures();
	}

	public void selectFeatures(final int k) {
		// Snapshot of the previous selection, taken before it is replaced, so the trace log can
		// report which tuples dropped out.
		final Set<FeatureTuple> old = ImmutableSet.copyOf(topFeatureTuples);
		this.topFeatureTuples = method.getTopFeatures(k);
		LOGGER.trace("removed features: " + Sets.difference(old, topFeatureTuples));
	}

	public Set<FeatureTuple> getSelectedFeatures() {
		// Returns a copy, so a caller changing it leaves the stored selection untouched.
		return new HashSet<>(this.topFeatureTuples);
	}

	public void setSelectedFeatures(Set<FeatureTuple> featureSelection) {
		// Stores the given set itself, not a copy, so later changes made by the caller show up
		// here.
		this.topFeatureTuples = featureSelection;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((method == null) ? 0 : method.hashCode());
		result = prime * result + ((topFeatureTuples == null) ? 0 : topFeatureTuples.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		FeatureSelection other = (FeatureSelection) obj;
		if (method == null) {
			if (other.method != null) {
				return false;
			}
		} else if (!method.equals(other.method)) {
			return false;
		}
		if (topFeatureTuples == null) {
			if (other.topFeatureTuples != null) {
				return false;
			}
		} else if (!topFeatureTuples.equals(other.topFeatureTuples)) {
			return false;
		}
		return true;
	}

	public Set<String> asString() {
		// Tuples with equal string forms collapse into one entry.
		Set<String> whiteList = new HashSet<>();
		for (FeatureTuple tuple : topFeatureTuples) {
			whiteList.add(tuple.toString());
		}
		return whiteList;
	}

}
