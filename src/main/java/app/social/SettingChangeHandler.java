/*
 * Reacts to a Boolean switch value by reloading the visibility level through
 * PhoneVisibilityRepository when the value and the current level disagree; mode chooses which
 * pairing counts as disagreement. apply reports whether the target's feature source has feature
 * 4096.
 */
package app.social;

import app.continuity.discovery.PhoneVisibilityRepository;
import app.mde.device.SessionMode;
import app.mde.device.VisibilityLevel;
import app.sharing.AwareTaskDispatcher;

public final class SettingChangeHandler implements Y1.d, Y1.f_2 {
    public final int mode;
    public final PhoneVisibilityRepository target;

    public SettingChangeHandler(PhoneVisibilityRepository target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public Object apply(Object o) {
        return ((AwareTaskDispatcher) this.target.featureSource).hasFeature(4096);
    }

    @Override
    public void accept(Object o) {
        Boolean switchState = (Boolean) o;
        switch (this.mode) {
            case 0: {
                // Mode 0 reloads when the switch is on while visibility is not NO_ONE, or off
                // while it is NO_ONE; otherwise it does nothing.
                boolean flag2 = switchState;
                PhoneVisibilityRepository target = this.target;
                VisibilityLevel visibility = target.getVisibilityType();
                if (flag2 && visibility != VisibilityLevel.NO_ONE || !flag2 && visibility == VisibilityLevel.NO_ONE) {
                    target.updateVisibilityType(SessionMode.APPLICATION, target.loadVisibilityType());
                }
                return;
            }
            case 1: {
                boolean wifiOnState = switchState;
                PhoneVisibilityRepository target = this.target;
                VisibilityLevel currentLevel = target.getVisibilityType();
                // Mode 1 uses the opposite pairing, where off while not NO_ONE, or on while
                // NO_ONE, triggers the reload.
                if (!wifiOnState && currentLevel != VisibilityLevel.NO_ONE || wifiOnState && currentLevel == VisibilityLevel.NO_ONE) {
                    target.updateVisibilityType(SessionMode.APPLICATION, target.loadVisibilityType());
                }
                return;
            }
            default: {
                PhoneVisibilityRepository targetRepo = this.target;
                // Any other mode compares against preEnabled, stores the new value before the
                // reload, and does nothing when the value repeats. A null Boolean throws when
                // unboxed.
                if (targetRepo.preEnabled != switchState.booleanValue()) {
                    targetRepo.preEnabled = switchState;
                    targetRepo.updateVisibilityType(SessionMode.APPLICATION, targetRepo.loadVisibilityType());
                }
                return;
            }
        }
    }
}
