package Y1;

/** Predicate under its obfuscated name; the same contract as ErrorHandler (test). */
public interface g_2 extends app.functional.ErrorHandler {
}
