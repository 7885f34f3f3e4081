package spec;

public class NamedCurveParameterSpec {
}
