package com.healthcare.octahealth;

/**
 * A placed order. The timestamp is the order time in seconds, kept as text.
 */
public class orderdet {

    /**
     * Seconds, unlike medicalrecord's milliseconds; convert before comparing the two.
     */
    String timestamp;

    public orderdet(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
