// Stand-in for an Amplify plugin: the key it is configured under, inside one category.
package com.amplifyframework.core.plugin;

import androidx.annotation.NonNull;

public interface Plugin {
    /** Key of the plugin's entry under {"<category>":{"plugins":{...}}} in amplifyconfiguration.json. */
    @NonNull
    String getPluginKey();

    /** Top-level category of amplifyconfiguration.json, e.g. "auth" or "storage". */
    @NonNull
    String getCategoryKey();
}
