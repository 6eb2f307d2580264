// Stand-in for the settings framework's marker for settings interfaces (com.bytedance.news.common.settings): not
// the real framework. The app only names the type (SettingsCreator) and calls nothing on it.
package com.bytedance.news.common.settings.api.annotation

interface ISettings
