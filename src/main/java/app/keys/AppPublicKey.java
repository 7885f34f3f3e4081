/*
 * Marker type adding no members to java.security.PublicKey.
 */
package app.keys;

import java.security.PublicKey;

public interface AppPublicKey extends PublicKey {
}
