package app.mobileservice.binder;

/** The service agent's binder proxy as a session hands it out (a SocialServiceProxy). */
public interface BinderHandle {
}
