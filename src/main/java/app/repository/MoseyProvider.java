package app.repository;

public interface MoseyProvider {
}
