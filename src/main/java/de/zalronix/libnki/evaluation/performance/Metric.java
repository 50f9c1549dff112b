package de.zalronix.libnki.evaluation.performance;

import java.io.Serializable;
import java.util.Objects;

/**
 * One value of a measure: the label of the class it is for ("" for a value over all classes), the type (the ID of
 * the measure that computed it), the name (see {@link PerformanceMetricNames}) and the value.
 * <p>
 * Equality ignores the value, so the same metric from several runs is one key in {@link PerformanceMetricStatistics}.
 */
public class Metric implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String label;
	private final String type;
	private final String name;
	private final double value;

	/**
	 * @param label
	 *            the label of the class the value is for, "" for a value over all classes.
	 * @param type
	 *            the ID of the measure that computed the value.
	 * @param name
	 *            the name of the metric.
	 * @param value
	 *            the value.
	 */
	public Metric(String label, String type, String name, double value) {
		this.label = label;
		this.type = type;
		this.name = name;
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public double getValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Metric that = (Metric) o;
		return Objects.equals(label, that.label) && Objects.equals(type, that.type) && Objects.equals(name, that.name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(label, type, name);
	}

	@Override
	public String toString() {
		return "Metric{label='" + label + "', name='" + name + "', type='" + type + "', value=" + value + "}";
	}
}
