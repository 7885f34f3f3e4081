/*
 * Value key made of three version numbers and nested short arrays, with equals and hashCode built
 * from the same fields. equals checks the numbers first, then both plane arrays plane by plane,
 * then grid and vector through ByteArrayUtils. hashCode folds the same fields in with multipliers
 * 37 and 257.
 */
package app.lookup;

import app.bytes.ByteArrayUtils;

public final class LookupKey {
    public int major;
    public int minor;
    public int patch;
    public short[][][] primaryPlanes;
    public short[][][] secondaryPlanes;
    public short[][] grid;
    public short[] vector;

    @Override
    public final boolean equals(Object obj) {
        if (obj == null || !(obj instanceof LookupKey)) {
            return false;
        }
        LookupKey other = (LookupKey) obj;
        if (this.major != other.major || this.minor != other.minor || this.patch != other.patch) {
            return false;
        }

        boolean equal = true;

        // Compare primaryPlanes
        if (this.primaryPlanes.length != other.primaryPlanes.length) {
            equal = false;
        } else {
            for (int i = this.primaryPlanes.length - 1; i >= 0; i--) {
                equal &= ByteArrayUtils.equals2d(this.primaryPlanes[i], other.primaryPlanes[i]);
            }
        }
        if (!equal) {
            return false;
        }

        // Compare secondaryPlanes
        if (this.secondaryPlanes.length != other.secondaryPlanes.length) {
            equal = false;
        } else {
            for (int i = this.secondaryPlanes.length - 1; i >= 0; i--) {
                equal &= ByteArrayUtils.equals2d(this.secondaryPlanes[i], other.secondaryPlanes[i]);
            }
        }
        if (!equal) {
            return false;
        }

        // Compare grid and vector
        if (ByteArrayUtils.equals2d(this.grid, other.grid)) {
            return ByteArrayUtils.equals1d(this.vector, other.vector);
        }

        return false;
    }

    @Override
    public final int hashCode() {
        // Example: version 1.2.3 gives ((1*37+2)*37+3)*37 = 53502.
        int iMajor = ((this.major * 37 + this.minor) * 37 + this.patch) * 37;
        int sum = 0;
        short[][][] planes = this.primaryPlanes;
        int length = 0;
        while (length != planes.length) {
            // Each plane multiplies the running sum by 257 before adding; an empty plane array
            // contributes 0, and int overflow wraps.
            sum = (sum * 257) + ByteArrayUtils.hash2d(planes[length]);
            length++;
        }
        int combined = (sum + iMajor) * 37;
        int sum2 = 0;
        short[][][] planes2 = this.secondaryPlanes;
        int length2 = 0;
        while (length2 != planes2.length) {
            sum2 = (sum2 * 257) + ByteArrayUtils.hash2d(planes2[length2]);
            length2++;
        }
        return ByteArrayUtils.hash1d(this.vector) + (ByteArrayUtils.hash2d(this.grid) + (combined + sum2) * 37) * 37;
    }
}
