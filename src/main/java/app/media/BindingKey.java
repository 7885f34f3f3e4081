package app.media;

// PLACEHOLDER H9
public class BindingKey {
}
