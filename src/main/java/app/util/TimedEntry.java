/*
 * Timestamped log event that stays open (endTime -1) until AppLog.markCompleted sets its end;
 * ordered by start time for dumps.
 */
package app.util;

public final class TimedEntry implements Comparable {

    public final long startTime;

    public long endTime;

    public final String label;
    public final String name;

    public TimedEntry(long j, String str, String str2) {
        this.startTime = j;
        this.label = str;
        this.endTime = -1;
        this.name = str2;
    }

    @Override
    public final int compareTo(Object obj) {
        // Orders by start time only and never returns 0; equal start times compare as 1.
        return this.startTime >= ((TimedEntry) obj).startTime ? 1 : -1;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        long j = this.startTime;
        sb.append(StringUtil.formatTimestamp(j));
        sb.append(" - ");
        StringBuilder sb2 = new StringBuilder();
        String str = "";
        if (this.endTime != -1) {
            sb2.append(StringUtil.formatTimestamp(this.endTime));
            sb2.append(" (");
            // Duration in whole seconds, truncated: a start at 1000 ms and an end at 3500 ms print
            // 2sec.
            sb2.append((this.endTime - j) / 1000);
            sb2.append("sec) ");
            str = sb2.toString();
        }
        sb.append(str);
        sb.append(this.label);
        return sb.toString();
    }
}
