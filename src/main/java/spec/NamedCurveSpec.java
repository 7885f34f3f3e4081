package spec;

public class NamedCurveSpec {
}
