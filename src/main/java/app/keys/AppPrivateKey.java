/*
 * Marker type adding no members to java.security.PrivateKey.
 */
package app.keys;

import java.security.PrivateKey;

public interface AppPrivateKey extends PrivateKey {
}
