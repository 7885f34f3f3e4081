package social.binder;

import android.os.IInterface;

import app.mobileservice.binder.BinderHandle;

/** The service agent's social binder interface (IMobileServiceSocial); SocialServiceProxy is its client side. */
public interface SocialService extends IInterface, BinderHandle {
}
