package app.config;

public class Timing {
}
