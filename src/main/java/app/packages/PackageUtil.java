package app.packages;

// PLACEHOLDER H9
public class PackageUtil {
}
