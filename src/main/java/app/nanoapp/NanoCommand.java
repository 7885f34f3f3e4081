package app.nanoapp;

public class NanoCommand {
}
