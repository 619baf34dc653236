// Stand-in for Amplify's checked exception: a message plus a suggestion of how to recover.
package com.amplifyframework;

import androidx.annotation.NonNull;

public class AmplifyException extends Exception {
    private final String recoverySuggestion;

    public AmplifyException(@NonNull String message, @NonNull String recoverySuggestion) {
        super(message);
        this.recoverySuggestion = recoverySuggestion;
    }

    public AmplifyException(@NonNull String message, Throwable cause, @NonNull String recoverySuggestion) {
        super(message, cause);
        this.recoverySuggestion = recoverySuggestion;
    }

    @NonNull
    public String getRecoverySuggestion() {
        return recoverySuggestion;
    }
}
