package app.media;

/** Identifies a device binding a continuity client asks about (TaggedValue: the device address). */
public interface BindingKey {
}
