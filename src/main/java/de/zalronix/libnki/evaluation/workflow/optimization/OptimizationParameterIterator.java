package de.zalronix.libnki.evaluation.workflow.optimization;

import java.util.Collection;

/**
 * A parameter iterator of a certain type, i.e. a new parameter-configuration is returned with subsequent calls to
 * {@link #getNext()}.
 *
 * The search is an optimization process that can have various behaviours such as grid-search or Non-deterministic-BFS.
 *
 * @param <D>
 *            the type of data to manipulate, i.e. documens.
 * @param <T>
 *            the return type, i.e. a (set of) parameter(s).
 */
public interface OptimizationParameterIterator<D, T> {

	/**
	 * Initializes this iterator with the given data.
	 *
	 * @param corpus
	 *            to optimize on.
	 */
	public void initialize(Collection<D> corpus);

	/**
	 * @return true iff there are more parameters to compute.
	 */
	public boolean hasNext();

	/**
	 * @return the next parameter-configuration to try out.
	 */
	public T getNext();
}
