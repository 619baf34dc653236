// Stand-in for Amplify's AWS Cognito sign-in plugin: it only names its configuration entry.
package com.amplifyframework.auth.cognito;

import androidx.annotation.NonNull;

import com.amplifyframework.core.plugin.Plugin;

public class AWSCognitoAuthPlugin implements Plugin {
    @NonNull @Override public String getPluginKey() { return "awsCognitoAuthPlugin"; }
    @NonNull @Override public String getCategoryKey() { return "auth"; }
}
