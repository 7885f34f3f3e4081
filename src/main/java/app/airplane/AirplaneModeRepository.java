package app.airplane;

public class AirplaneModeRepository {
}
