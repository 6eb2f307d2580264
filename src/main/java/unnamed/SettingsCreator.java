/*
 * Declares a factory from a key and a SettingsStore to ISettings, which returns null for all
 * inputs.
 */
package unnamed;

import com.bytedance.news.common.settings.api.annotation.ISettings;

public class SettingsCreator
{
    public static ISettings createSettings(String key, SettingsStore store) {
        return null;
    }
}
