package tasks;

/**
 * Where a platform action listener reports its outcome; the emitters of created tasks are one.
 */
public interface ResultTarget {
}
