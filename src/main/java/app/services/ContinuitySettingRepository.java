package app.services;

// PLACEHOLDER H9
public class ContinuitySettingRepository {
}
