package app.social;

public class ChreNanoAppManager {
}
