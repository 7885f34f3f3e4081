package visibility;

/** Who asked for a visibility change; same order as app.mde.device.SessionMode. */
public enum VisibilityCategory {
    NOT_SET, APPLICATION, CONTINUITY
}
