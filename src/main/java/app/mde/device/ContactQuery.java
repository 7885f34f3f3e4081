package app.mde.device;

public class ContactQuery {
}
