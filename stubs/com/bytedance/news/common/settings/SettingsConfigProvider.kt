// Stand-in for the settings framework's config provider (com.bytedance.news.common.settings): not the real
// framework. The app only holds one (SettingsConfigProviderHolder) and calls nothing on it.
package com.bytedance.news.common.settings

interface SettingsConfigProvider
