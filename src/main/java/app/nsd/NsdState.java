package app.nsd;

public class NsdState {
}
