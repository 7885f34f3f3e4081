package app.wifi.contract;

public interface FunctionX {
}
