package com.healthcare.octahealth;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.DeleteObjectRequest;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * The tests' S3, in place of the network: the AmazonS3Client calls the app makes, answered from the
 * objects kept here. As S3 does, a bucket of another region than the client's endpoint is not
 * served; the app's buckets are in ap-south-1.
 */
@Implements(AmazonS3Client.class)
public class FakeS3 {
    /** Each stored object's key and ETag; a test sets them first. */
    static final Map<String, String> objects = new TreeMap<>();
    /** When true, S3 can't be reached. */
    static boolean down;
    /**
     * The shadowed client, read to see which endpoint it was built for.
     */
    @RealObject
    private AmazonS3Client client;

    /**
     * These fields are static and outlive a test, so each test that uses the fake calls this
     * first.
     */
    static void reset() {
        objects.clear();
        down = false;
    }

    @Implementation
    protected ObjectListing listObjects(ListObjectsRequest request) {
        // The outage and region checks run before anything is listed or removed.
        answer();
        ObjectListing listing = new ObjectListing();
        for (Map.Entry<String, String> object : objects.entrySet()) {
            // The request must carry a prefix, because startsWith(null) throws.
            if (!object.getKey().startsWith(request.getPrefix())) continue;
            S3ObjectSummary summary = new S3ObjectSummary();
            summary.setBucketName(request.getBucketName());
            summary.setKey(object.getKey());
            summary.setETag(object.getValue());
            // A fixed date, so listings never depend on the clock.
            summary.setLastModified(new Date(3000L));
            listing.getObjectSummaries().add(summary);
        }
        return listing;
    }

    @Implementation
    protected void deleteObject(DeleteObjectRequest request) {
        answer();
        // Removing an absent key does nothing, as S3 answers a delete of a missing object.
        objects.remove(request.getKey());
    }

    private void answer() {
        // The same client exception a refused connection gives.
        if (down) throw new AmazonClientException("Unable to execute HTTP request: Connection refused");
        URI endpoint = ReflectionHelpers.getField(client, "endpoint");
        // A client with no endpoint set, or one set for another region, gets S3's 301
        // PermanentRedirect.
        if (endpoint == null || !endpoint.getHost().equals("s3.ap-south-1.amazonaws.com")) {
            AmazonS3Exception redirect = new AmazonS3Exception("The bucket you are attempting to access must be addressed using the specified endpoint.");
            redirect.setStatusCode(301);
            redirect.setErrorCode("PermanentRedirect");
            throw redirect;
        }
    }
}
