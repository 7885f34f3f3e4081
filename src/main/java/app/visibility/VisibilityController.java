package app.visibility;

/** Decides whether a discovery request may be answered (PhoneVisibilityRepository). */
public interface VisibilityController {
}
