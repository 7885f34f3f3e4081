/*
 * Profile section kinds, each tagged with a numeric id from 0 to 4.
 */
package app.wifi;

public enum ProfileSectionType {
    DEX_FILES(0L),
    EXTRA_DESCRIPTORS(1),
    CLASSES(2),
    METHODS(3),
    AGGREGATION_COUNT(4);

    public final long sectionId;

    ProfileSectionType(long id) {
        this.sectionId = id;
    }
}
