package common;

public interface Component {
}
