package repository;

/** Encryption with the account's and family's cloud keys, and their device lists (CloudMdeSdkInterface). */
public interface CloudSecurityRepository {
}
