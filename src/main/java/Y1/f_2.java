package Y1;

/** Function under its obfuscated name; the same contract as Function2. */
public interface f_2 extends app.functional.Function2 {
}
