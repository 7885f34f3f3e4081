package work;

/** A unit of work run by a dispatcher. */
public interface WorkItem {
}
