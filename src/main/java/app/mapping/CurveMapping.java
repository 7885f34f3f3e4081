package app.mapping;

/** A mapping of curve points that a transform can cache its result for (see MappedPointCache). */
public interface CurveMapping {
}
