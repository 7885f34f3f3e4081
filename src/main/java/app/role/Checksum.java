package app.role;

public class Checksum {
}
