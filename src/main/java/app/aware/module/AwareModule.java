package app.aware.module;

// PLACEHOLDER H9
public class AwareModule {
}
