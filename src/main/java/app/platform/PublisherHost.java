package app.platform;

public interface PublisherHost {
}
