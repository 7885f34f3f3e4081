package fontres;

import java.util.ArrayList;
import java.util.List;

/** A font family read from a font resource: its font files. */
public final class FontFamilyNode {
    /** One font file of the family. */
    public static final class Entry {
        public final int resourceId;
        public final int weight;
        public final boolean italic;
        public final int ttcIndex;

        public Entry(int resourceId, int weight, boolean italic, int ttcIndex) {
            this.resourceId = resourceId;
            this.weight = weight;
            this.italic = italic;
            this.ttcIndex = ttcIndex;
        }
    }

    public final List<Entry> entries = new ArrayList<>();
}
