package app.event;

public class ChainSource {
}
