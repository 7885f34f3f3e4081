/*
 * Runnable that detaches (kind 0) or attaches (any other kind) the repository's Aware session
 * under the tag PRE, casting the repository context to AwareAttachManager. attach also gets true
 * and a TaggedWrapper of kind 11 around the repository.
 */
package app.continuity.discovery;

import app.core.TaggedWrapper;

import app.wifi.aware.AwareAttachManager;

import app.aware.AwareManagerHost;

public final class PreStartTask implements Runnable {
    public final int kind;
    public final PhoneVisibilityRepository repository;

    public PreStartTask(PhoneVisibilityRepository phoneVisibilityRepository, int i) {
        this.kind = i;
        this.repository = phoneVisibilityRepository;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((AwareAttachManager) ((AwareManagerHost) this.repository.context)).detach("PRE");
                break;
            default:
                PhoneVisibilityRepository phoneVisibilityRepository = this.repository;
                ((AwareAttachManager) ((AwareManagerHost) phoneVisibilityRepository.context)).attach("PRE", true, new TaggedWrapper(11, phoneVisibilityRepository));
                break;
        }
    }
}
