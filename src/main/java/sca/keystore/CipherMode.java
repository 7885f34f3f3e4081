/*
 * Three cipher mode constants with no data or behavior attached.
 */
package sca.keystore;

public enum CipherMode
{
    NONE,
    AES128,
    AES256
}
