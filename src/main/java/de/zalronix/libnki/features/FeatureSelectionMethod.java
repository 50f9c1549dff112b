/*
 * Contract for a feature selection strategy that accepts feature vectors, computes per-feature
 * statistics, counts distinct features and returns the top k features.
 */
package de.zalronix.libnki.features;

import java.util.List;
import java.util.Set;

public interface FeatureSelectionMethod<FEATURE_CARRIER, FEATURE_TYPE> {

	public void addFeatureVectors(final List<FEATURE_CARRIER> vectors);

	public void setFeatureVectors(final List<List<FEATURE_CARRIER>> vectors);

	public void computeFeatureStatistics();

	public int numberOfDistinctFeatures();

	public Set<FEATURE_TYPE> getTopFeatures(final int k);

}
