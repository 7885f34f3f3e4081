package app.sdk.account;

public class AccountClient {
}
