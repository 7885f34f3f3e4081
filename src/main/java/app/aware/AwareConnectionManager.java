package app.aware;

public class AwareConnectionManager {
}
