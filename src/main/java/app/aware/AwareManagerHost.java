package app.aware;

public interface AwareManagerHost {
}
