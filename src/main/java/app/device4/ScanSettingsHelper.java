package app.device4;

public class ScanSettingsHelper {
}
