package wifi.util;

public class D2dLog {
}
