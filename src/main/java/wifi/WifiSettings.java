package wifi;

public class WifiSettings {
}
