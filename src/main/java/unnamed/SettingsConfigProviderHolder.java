/*
 * Wraps one SettingsConfigProvider in a package-private holder whose reference is fixed at
 * construction.
 */
package unnamed;

import com.bytedance.news.common.settings.SettingsConfigProvider;

final class SettingsConfigProviderHolder
{
    final SettingsConfigProvider provider;
    
    SettingsConfigProviderHolder(SettingsConfigProvider provider) {
        this.provider = provider;
    }
}
