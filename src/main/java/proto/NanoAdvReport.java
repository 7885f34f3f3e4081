package proto;

public class NanoAdvReport {
}
