/*
 * Observable catalog of a book's chapters, typed to an IndexData subtype, whose listeners receive
 * chapter lists. It maps chapter ids to positions and neighbours, looks chapters up by index or
 * name, tracks reading progress and the current index, and exposes its loading as an RxJava
 * Completable.
 */
package unnamed;

import com.belnevio.reader.lib.model.IndexData;
import com.belnevio.reader.lib.model.ProgressData;

import java.util.List;

import io.reactivex.Completable;

public interface IndexProvider<T extends IndexData> extends Observable<List<T>> {
    ProgressData getProgress();

    void setProgress(ProgressData data);

    int getChapterCount();

    String getChapterId(int index);

    List<T> getCatalog();

    T getIndexData(int currentIndex);

    void setCurrentIndex(int currentIndex);

    String getPreviousId(String cid);

    List<T> getIndexList();

    String getNextChapterId(String cid);

    T getIndexDataByName(String name);

    int getChapterIndex(String cid);

    void setData(Object data);

    Completable getLoadTask();

    /**
     * Called with a chapter's id before its text is parsed. Nothing needs preparing by default.
     */
    default void prepareChapter(String chapterId) {
    }
}
