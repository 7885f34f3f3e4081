package state;

import app.reactive.Observable;

/**
 * The device-config gateway PhoneVisibilityRepository reads: a stream of config changes and the
 * current contacts-allowed setting.
 */
public interface ObservableSource {
    Observable observe();

    Boolean getContactsAllowed();
}
