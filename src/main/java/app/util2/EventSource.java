/*
 * Two event categories, each holding a fixed short code string.
 */
package app.util2;

public enum EventSource {

    //设备上报dl
    DEVICE("dvc"),

    //UI界面交互
    UIX("uix");

    public final String code;

    EventSource(String code) {

        this.code = code;
    }
}
