package Y1;

/** Action under its obfuscated name; the same contract as ActionCallback (run). */
public interface a_2 extends app.functional.ActionCallback {
}
