// Stand-in for Amplify's entry point. Its services (AWS sign-in and storage) are not rebuilt:
// configure() only checks res/raw/amplifyconfiguration.json against the added plugins.
package com.amplifyframework.core;

import android.content.Context;

import androidx.annotation.NonNull;

import com.amplifyframework.AmplifyException;
import com.amplifyframework.core.plugin.Plugin;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Amplify {
    // Keyed by category and plugin key, so adding the same plugin again replaces it.
    private static final Map<String, Plugin> PLUGINS = new LinkedHashMap<>();

    private Amplify() {
    }

    public static synchronized void addPlugin(@NonNull Plugin plugin) throws AmplifyException {
        if (plugin == null) {
            throw new AmplifyException("Plugin is null", "Pass a plugin instance to addPlugin.");
        }
        PLUGINS.put(plugin.getCategoryKey() + "/" + plugin.getPluginKey(), plugin);
    }

    /** Reads res/raw/amplifyconfiguration.json; fails if there is none or it names none of the added plugins. */
    public static synchronized void configure(@NonNull Context context) throws AmplifyException {
        int id = context.getResources().getIdentifier("amplifyconfiguration", "raw", context.getPackageName());
        if (id == 0) {
            throw new AmplifyException("Failed to load the amplifyconfiguration.json resource",
                    "Add amplifyconfiguration.json to res/raw.");
        }
        JSONObject config;
        try (InputStream in = context.getResources().openRawResource(id)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) bytes.write(buffer, 0, n);
            config = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new AmplifyException("Failed to read amplifyconfiguration.json", e,
                    "Check that res/raw/amplifyconfiguration.json is valid JSON.");
        }
        // Returns as soon as any one added plugin has an entry under its category's plugins
        // object, and no plugin is set up from the file, unlike Amplify, whose configure sets up
        // each added plugin's category from that configuration.
        for (Plugin plugin : PLUGINS.values()) {
            JSONObject category = config.optJSONObject(plugin.getCategoryKey());
            JSONObject plugins = category == null ? null : category.optJSONObject("plugins");
            if (plugins != null && plugins.has(plugin.getPluginKey())) return;
        }
        throw new AmplifyException("amplifyconfiguration.json names none of the added plugins",
                "Add a configuration entry for each plugin passed to addPlugin.");
    }
}
