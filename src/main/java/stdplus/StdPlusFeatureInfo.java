package stdplus;

public class StdPlusFeatureInfo {
}
