package app.mde.device;

public class ContactMatch {
}
