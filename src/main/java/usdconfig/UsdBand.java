package usdconfig;

public class UsdBand {
}
