package de.zalronix.libnki.document;

/**
 * Interface for data objects supporting deep cloning.
 */
public interface DeepCloneable<T> {

    /**
     * Create and returns a clone of this object. The clone is supposed to be a
     * deep clone, i.e. deeply cloned objects in the original object are also
     * cloned and bound to the cloned object.
     * @return the clone
     */
    T clone();
}
