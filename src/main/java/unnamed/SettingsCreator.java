package unnamed;

import com.bytedance.news.common.settings.api.annotation.ISettings;

public class SettingsCreator
{
    public static ISettings createSettings(String key, KeyValueStore2 store) {
        return null;
    }
}
