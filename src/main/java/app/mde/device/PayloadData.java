package app.mde.device;

public class PayloadData {
}
