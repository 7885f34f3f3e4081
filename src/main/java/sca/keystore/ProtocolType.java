/*
 * Holds a single protocol constant with no value string or behavior.
 */
package sca.keystore;

public enum ProtocolType
{
    TYPE_01
}
