package app.advertising;

// PLACEHOLDER H9
public interface PayloadSource {
}
