package androidx.lifecycle;

/** The entry that the lifecycle's observer map keeps for an observer (app.collections.MapNode). */
public class q {
}
