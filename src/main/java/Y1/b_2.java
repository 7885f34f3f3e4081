package Y1;

/** Two-argument function under its obfuscated name; the same contract as ObjectBiFunction. */
public interface b_2 extends app.functional.ObjectBiFunction {
}
