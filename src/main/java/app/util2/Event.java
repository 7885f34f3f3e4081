package app.util2;

public final class Event {

    /** Row id in the local log database, when read back from it. */
    public String id;

    public String type;

    public long timestamp; //时间戳

    public String payload; //负载信息

    public EventSource category; //分类

    /**
     * Leaves every field null or zero until assigned.
     */
    public Event() {
    }


    public Event(String type, long timestamp, String payload, EventSource category) {
        this.type = type;
        this.timestamp = timestamp;
        this.payload = payload;
        this.category = category;
    }

    /**
     * Sets type to an empty string rather than null.
     */
    public Event(long timestamp, String payload, EventSource category) {
        this("", timestamp, payload, category);
    }

}
