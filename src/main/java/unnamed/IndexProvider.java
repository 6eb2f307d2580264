package unnamed;

import com.belnevio.reader.lib.model.IndexData;
import com.belnevio.reader.lib.model.ProgressData;

import java.util.List;

/**
 * Chapter index source. Listeners receive the full index list, and it also tracks reading
 * progress.
 */
public interface IndexProvider<T extends IndexData> extends Observable<List<T>> {
    ProgressData getProgress();

    void setProgress(ProgressData data);

    int getChapterCount();

    String getChapterId(int index);

    Catalog getCatalog();

    T getIndexData(int currentIndex);

    void setCurrentIndex(int currentIndex);

    String getNextChapterId(String cid);

    List<T> getIndexList();

    String getChapterIdByName(String cid);

    T getIndexDataByName(String name);

    int getChapterIndex(String cid);
}
