package work;

public interface WorkItem {
}
