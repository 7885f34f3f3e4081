package client;

// PLACEHOLDER H9
public class AccountKeystoreClient {
}
