/*
 * Reader configuration kept in SharedPreferences. Theme colors come from ThemeColorProvider, and
 * text sizes come from the ReaderConfigManager font size list, indexed by a stored level. It also
 * stores the page turn mode, a font value and each chapter's last page index. Sizes are converted
 * with toPx before they are returned.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class ReaderSettings extends DefaultReaderConfig {
   private ReaderConfigManager configCache;

   @Override
   public int getTextColor() {
      return ThemeColorProvider.INSTANCE.getColor(this.getTheme(), 1);
   }

   @Override
   public int getTextSizeStep() {
      // This size and the fixed minimum and maximum sizes below are converted with toPx; the size
      // step is 2.
      return this.toPx(2);
   }

   @Override
   public int getTitleTextSize() {
      // Reads the title size level stored by setTitleTextSize. The level indexes the style's font size
      // list, and 5 is added before converting. For example, size 18 gives toPx(23).
      int level = prefs.getInt("key_int_title_text_size_level", this.getStyleConfig().getFontLevel());
      int size = this.getStyleConfig().getFontSizeList().get(level);
      return this.toPx(size + 5);
   }

   @Override
   public int getLightColor() {
      return ThemeColorProvider.INSTANCE.getColor(getTheme(), 1, 0.2F);
   }

   @Override
   public int getMaxTextSize() {
      return this.toPx(32);
   }

   @Override
   public int getHeaderHeight() {
      return WindowUtils.dpToPx(this.appContext, 45.0F);
   }

   @Override
   public void setTitleTextSize(int level) {
      // Levels above 5 are dropped without being stored.
      if (level <= 5) {
         SharedPreferences.Editor editor = prefs.edit();
         editor.putInt("key_int_title_text_size_level", level).apply();
      }

   }

   @Override
   public void setParaTextSize(int level) {
      if (level <= 5) {
         SharedPreferences.Editor editor = prefs.edit();
         // Stores the content size level that getParaTextSize reads.
         editor.putInt("key_int_content_text_size_level", level).apply();
      }

   }

   @Override
   public int getMinTextSize() {
      return this.toPx(22);
   }

   @Override
   public int getParaTextSize() {
      // With no stored level, the manager's font level is used; the level indexes the font size
      // list with no added offset, unlike the title size.
      int level = prefs.getInt("key_int_content_text_size_level", this.getStyleConfig().getFontLevel());
      int size = this.getStyleConfig().getFontSizeList().get(level);
      return this.toPx(size);
   }

   @Override
   public int getBackgroundColor() {
      return ThemeColorProvider.INSTANCE.getColor(this.getTheme(), 3);
   }

   @Override
   public int getPageTurnMode() {
      int defaultValue = 3;
      // The default is the suggested page mode from the client's init parameters, or 3 when no
      // client is set.
      if (ReaderSettings.this.readerClient != null) {
         defaultValue = ReaderViewExtKt.getInitPara(ReaderSettings.this.readerClient).getSuggestPageMode();
      }

      int mode = prefs.getInt("reader_lib_page_turn_mode", -1);
      // -1 means nothing is stored yet, so the default is saved; after that, changes to the
      // suggested mode no longer apply.
      if (mode == -1) {
         SharedPreferences.Editor editor = prefs.edit();
         editor.putInt("reader_lib_page_turn_mode", defaultValue).apply();
         mode = defaultValue;
      }

      return mode;
   }

   public void setRealFont(int font) {
      SharedPreferences.Editor editor = prefs.edit();
      editor.putInt("reader_lib_key_real_font", font).apply();
   }

   public int getRealFont() {
      return prefs.getInt("reader_lib_key_real_font", this.getStyleConfig().getFontLevel());
   }

   public void setChapterPageIndex(String chapterId, int pageIndex) {
      if (!TextUtils.isEmpty(chapterId)) {
         // The chapter id is appended directly to the prefix. Empty ids are not stored, and
         // getChapterPageIndex reads the same key.
         String key = "reader_lib_key_chapter_page_index" + chapterId;
         SharedPreferences.Editor editor = prefs.edit();
         editor.putInt(key, pageIndex).apply();
      }

   }

   public int getChapterPageIndex(String chapterId) {
      if (!TextUtils.isEmpty(chapterId)) {
         String key = "reader_lib_key_chapter_page_index" + chapterId;
         // Chapters that were never saved read as page 0.
         return prefs.getInt(key, 0);
      } else {
         return 0;
      }
   }

   private ReaderConfigManager getStyleConfig() {
      // Looked up once from the client's managers and then reused.
      if (this.configCache == null) {
         this.configCache = ReaderViewExtKt.getManager(this.readerClient, ReaderConfigManager.class);
      }

      return this.configCache;
   }

   @Override
   public boolean isCatalogAscending() {
      return false;
   }

   @Override
   public boolean isFullScreen() {
      int mode = this.getPageTurnMode();
      boolean fullScreen;
      // Only page turn modes 4 and 5 are full screen.
      if (mode != 4 && mode != 5) {
         fullScreen = false;
      } else {
         fullScreen = true;
      }

      return fullScreen;
   }

   public ReaderSettings(Context context) {
      super(context);
   }
}
