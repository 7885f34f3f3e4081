/*
 * Holds one profile section: its type, its raw bytes and whether those bytes are stored
 * compressed.
 */
package app.wifi;

public final class SectionEntry {
    public final ProfileSectionType type;
    public final byte[] data;

    public final boolean compressed;

    public SectionEntry(ProfileSectionType type, byte[] data, boolean compressed) {
        this.type = type;
        this.data = data;
        this.compressed = compressed;
    }
}
