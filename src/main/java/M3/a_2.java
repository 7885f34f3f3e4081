package M3;

/** A source of values (publisher) under its obfuscated name: anything an observer can subscribe to. */
public interface a_2 extends app.reactive.ObservableSource {
}
