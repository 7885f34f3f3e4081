package app.mobileservice;

// PLACEHOLDER H9
public class MobileServiceVersion {
}
