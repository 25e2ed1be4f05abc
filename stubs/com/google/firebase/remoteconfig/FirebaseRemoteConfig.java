// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig), a Google service
// that can't be had here. The project's published values stand in remote_config.json beside this file (on the class
// path); fetchAndActivate activates them, and getString reads what is active ("" for a key it does not hold).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, String> active = new ConcurrentHashMap<>();
    /** Values published from the console over remote_config.json (a test publishes them; empty otherwise). */
    public static final Map<String, String> CONSOLE = new ConcurrentHashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Completes with true when the published values differ from the active ones, as the real call does. */
    public Task<Boolean> fetchAndActivate() {
        Map<String, String> published = new ConcurrentHashMap<>();
        try (InputStreamReader in = new InputStreamReader(
                FirebaseRemoteConfig.class.getResourceAsStream("remote_config.json"), StandardCharsets.UTF_8)) {
            JsonObject values = JsonParser.parseReader(in).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : values.entrySet()) {
                JsonElement v = e.getValue();
                published.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        published.putAll(CONSOLE);
        boolean changed = !published.equals(active);
        active.clear();
        active.putAll(published);
        return Tasks.forResult(changed);
    }

    public String getString(String key) {
        String value = active.get(key);
        return value != null ? value : "";
    }
}
