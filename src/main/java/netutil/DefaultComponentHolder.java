package netutil;

// PLACEHOLDER H9
public class DefaultComponentHolder {
}
