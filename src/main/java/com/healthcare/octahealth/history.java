package com.healthcare.octahealth;

/**
 * One saved reading shown in a history list. Tracker readings carry a value, a unit and the time
 * they were saved in milliseconds; water entries carry the glasses count as the value and the
 * date label as the unit, with no timestamp.
 */
public class history {

    String value;
    String unit;
    /**
     * Boxed so the two-argument constructor can leave it null; getTimestamp unboxes it and would
     * throw NullPointerException for such an entry.
     */
    Long timestamp;

    public history(String value, String unit, Long timestamp) {
        this.value = value;
        this.unit = unit;
        this.timestamp = timestamp;
    }

    public history(String value, String unit) {
        this.value = value;
        this.unit = unit;
    }

    public String getValue() {
        return value;
    }

    public String getUnit() {
        return unit;
    }

    // Only called for entries built with a timestamp; a water entry has none.
    public long getTimestamp() {
        return timestamp;
    }
}
