/*
 * Profile-writer callback: onResult2 receives a result code and data, and onError reports a
 * compressed asset.
 */
package app.wifi;

public interface ProfileCallback {

    void onResult2(int result, Object data);

    void onError();

}
