package aware;

/**
 * Marks the shared helper instances (ProfileInstallerHelper) that the Aware side holds as its
 * scanner helpers; they are reached through their other interfaces.
 */
public interface AwareScanner {
}
