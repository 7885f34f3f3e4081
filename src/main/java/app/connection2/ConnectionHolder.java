/*
 * Wraps a ConnectionManager reference so the request manager can call back into it.
 */
package app.connection2;

public final class ConnectionHolder {
   public final ConnectionManager owner;

   public ConnectionHolder(ConnectionManager owner) {
      this.owner = owner;
   }
}
