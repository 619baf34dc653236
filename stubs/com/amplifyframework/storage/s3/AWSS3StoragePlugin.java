// Stand-in for Amplify's AWS S3 storage plugin: it only names its configuration entry.
package com.amplifyframework.storage.s3;

import androidx.annotation.NonNull;

import com.amplifyframework.core.plugin.Plugin;

public class AWSS3StoragePlugin implements Plugin {
    @NonNull @Override public String getPluginKey() { return "awsS3StoragePlugin"; }
    @NonNull @Override public String getCategoryKey() { return "storage"; }
}
