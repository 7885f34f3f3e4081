package api.base;

public interface ApiHost {
}
