package core;

// PLACEHOLDER H9
public class SdkState {
}
