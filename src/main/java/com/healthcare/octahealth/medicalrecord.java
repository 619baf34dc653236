package com.healthcare.octahealth;

import java.util.Comparator;

/**
 * One uploaded document. The recordtype tells where it lives: "Records" for entries under the
 * database's Records node, "AWSRecords" for files listed straight from the S3 bucket, which also
 * carry the bucket key in awsfilekey. The timestamp is in milliseconds.
 */
public class medicalrecord {

    String filetype;
    String url;
    String extension;
    String filename;
    String access;
    String id;
    String recordtype;
    String awsfilekey;
    /**
     * Boxed, but getTimestamp and DateComparator unbox it, so sorting a record built with a null
     * timestamp throws NullPointerException.
     */
    Long timestamp;

    public medicalrecord(String filetype, String url, String extension, String filename, String access, String id, String recordtype, Long timestamp) {
        this.filetype = filetype;
        this.url = url;
        this.extension = extension;
        this.filename = filename;
        this.access = access;
        this.id = id;
        this.recordtype = recordtype;
        this.timestamp = timestamp;
    }

    public medicalrecord(String filetype, String url, String extension, String filename, String access, String id, String recordtype, String awsfilekey, Long timestamp) {
        // Delegates so both constructors set the shared fields alike; awsfilekey stays null for
        // "Records" entries.
        this(filetype, url, extension, filename, access, id, recordtype, timestamp);
        this.awsfilekey = awsfilekey;
    }

    public String getFiletype() {
        return filetype;
    }

    public String getUrl() {
        return url;
    }

    public String getExtension() {
        return extension;
    }

    public String getFilename() {
        return filename;
    }

    public String getId() {
        return id;
    }

    public String getRecordtype() {
        return recordtype;
    }

    public String getAwsfilekey() {
        return awsfilekey;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Sorts records newest first.
     */
    public static Comparator<medicalrecord> DateComparator = new Comparator<medicalrecord>() {
        // Example: a record at 2000 sorts before one at 1000. Long.compare is used instead of
        // subtraction, which could overflow for far-apart values.
        @Override
        public int compare(medicalrecord m1, medicalrecord m2) {
            // The arguments are swapped so later times sort first.
            return Long.compare(m2.getTimestamp(), m1.getTimestamp());
        }
    };
}
