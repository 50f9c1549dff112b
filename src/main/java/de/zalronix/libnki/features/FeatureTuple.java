/*
 * Holds one named feature value. equals and hashCode both use the name and the value through
 * Objects, so null parts compare without error and equal tuples act as one key in hash sets and
 * maps.
 */
package de.zalronix.libnki.features;

import java.io.Serializable;
import java.util.Objects;

/**
 * One feature: its name and its value. Immutable.
 */
public final class FeatureTuple implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String value;

	public FeatureTuple(String name, String value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		FeatureTuple that = (FeatureTuple) o;
		return Objects.equals(name, that.name) && Objects.equals(value, that.value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, value);
	}

	/**
	 * @return <code>name=value</code>
	 */
	@Override
	public String toString() {
		// A null name or value prints as null.
		return name + "=" + value;
	}
}
