package app.account;

/**
 * Summary of the account's service numbers as the provider reports it. A new instance stands for
 * "not signed in": status 0, error 0, no numbers.
 */
public final class ServiceNumberInfo {
    public int status;
    public int errorCode;
    public int count;
    public boolean containsMyServiceNumber;
}
