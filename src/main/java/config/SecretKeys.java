package config;

public class SecretKeys {
}
