package config;

public class ServiceUuids {
}
