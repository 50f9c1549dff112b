package de.zalronix.libnki.evaluation.workflow.optimization;

import de.zalronix.libnki.evaluation.workflow.WorkflowTemplate;

/**
 * Extends the {@link WorkflowTemplate} with parameters that can be updated for optimization.
 *
 * @param <T>
 *            the type the workflow is working on.
 * @param <V>
 *            the parameters that can be used to influence the behaviour of the workflow.
 */
public interface OptimizableWorkflowTemplate<T, V> extends WorkflowTemplate<T> {

	/**
	 * Updates the internal parameters(i.e. regularization constants) to the values provided in the
	 * <code>parameters</code> argument.
	 *
	 * @param parameters
	 *            the new values used in the workflow.
	 */
	public void updateParameters(V parameters);
}
