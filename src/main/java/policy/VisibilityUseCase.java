package policy;

import app.continuity.discovery.PhoneVisibilityRepository;
import app.mde.device.SessionMode;
import app.mde.device.VisibilityLevel;

import core.AppRepositoriesImpl;

import settings.SettingsRepository;

import visibility.VisibilityCategory;
import visibility.VisibilityMode;

/** Reads and sets the phone's visibility; each change is also published as a settings change. */
public final class VisibilityUseCase {
    public final AppRepositoriesImpl repositories;
    public final SettingsRepository settings;

    public VisibilityUseCase(AppRepositoriesImpl repositories, SettingsRepository settings) {
        this.repositories = repositories;
        this.settings = settings;
    }

    public boolean isMyDeviceOnly() {
        return repositories.phoneVisibilityRepository().getVisibilityType() == VisibilityLevel.MY_DEVICE_ONLY;
    }

    public void setVisibility(VisibilityCategory category, VisibilityMode mode) {
        PhoneVisibilityRepository phone = repositories.phoneVisibilityRepository();
        phone.updateVisibilityType(SessionMode.values()[category.ordinal()], VisibilityLevel.values()[mode.ordinal()]);
        settings.publish(mode);
    }
}
