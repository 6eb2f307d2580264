/*
 * Holds a chapter index list and answers lookups on it by position or by chapter id, along with a
 * reading progress value. New lists arrive through setData, dispatch or setItems, are copied into
 * a synchronized list and sent to listeners through the ObserverDispatcher. Lookups by id scan the
 * list from the start, so only the first item with a given id is ever found. The reader client is
 * stored on attach, and the onAttached hook runs after that.
 */
package unnamed;

import android.text.TextUtils;

import com.belnevio.reader.lib.model.IndexData;
import com.belnevio.reader.lib.model.ProgressData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 目录类插件的基类
 */
public abstract class ItemListHolder<T extends IndexData> implements ReaderClientAware, IndexProvider {
    protected ReaderClient readerClient;

    protected ObserverDispatcher<List<T>> dataHolder = new ObserverDispatcher<>(true);

    protected ProgressData progress = new ProgressData("0");
    protected List<T> items = Collections.synchronizedList(new ArrayList<T>());

    @Override
    public void setData(Object data) {
        // The cast is unchecked, so data must be a List of T; an element of another type only
        // fails later, when it is read as T.
        setItems((List<T>) data);
    }

    @Override
    public void attachReaderClient(ReaderClient client) {
        this.readerClient = client;
        onAttached();
    }

    protected void onAttached() {
    }

    @Override
    public ProgressData getProgress() {
        return this.progress;
    }

    @Override
    public void setProgress(ProgressData progress) {
        // Resets the held object from the given one instead of swapping the reference, so the
        // object returned by getProgress stays the same instance.
        this.progress.reset(progress);
    }

    @Override
    public void setCurrentIndex(int index) {
        // do nothing by default
    }

    @Override
    public List<T> getIndexList() {
        return items;
    }

    @Override
    public List<T> getCatalog() {
        return getIndexList();
    }

    @Override
    public int getChapterCount() {
        return items.size();
    }

    @Override
    public T getIndexData(int chapterIndex) {
        // No bounds check here: an index outside 0..size-1 throws, unlike getChapterId, which
        // returns an empty string.
        return items.get(chapterIndex);
    }

    @Override
    public T getIndexDataByName(String chapterId) {
        // An empty or unknown id gives -1, so the result is null rather than an exception.
        int index = getChapterIndex(chapterId);
        if (index < 0) {
            return null;
        } else {
            return getIndexData(index);
        }
    }

    @Override
    public String getChapterId(int index) {
        if (index >= 0 && index < items.size()) {
            return items.get(index).getId();
        }

        return "";
    }

    @Override
    public String getNextChapterId(String chapterId) {
        if (TextUtils.isEmpty(chapterId)) {
            return "";
        }

        int size = items.size();
        for (int i = 0; i < size; i++) {
            // idOf turns an index past the end into an empty string; for example, the last of 10
            // chapters asks for index 10 and gets "".
            if (TextUtils.equals(chapterId, items.get(i).getId())) {
                return idOf(items, i + 1);
            }
        }

        return "";
    }

    @Override
    public String getPreviousId(String chapterId) {
        if (TextUtils.isEmpty(chapterId)) {
            return "";
        }

        int size = items.size();
        for (int i = 0; i < size; i++) {
            if (TextUtils.equals(chapterId, items.get(i).getId())) {
                // For the first chapter this asks for index -1, which idOf maps to "".
                return idOf(items, i - 1);
            }
        }

        return "";
    }

    @Override
    public int getChapterIndex(String chapterId) {
        if (TextUtils.isEmpty(chapterId)) {
            return -1;
        }

        int size = items.size();
        for (int i = 0; i < size; i++) {
            if (TextUtils.equals(chapterId, items.get(i).getId())) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public void addListener(Listener listener) {
        dataHolder.addListener(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        dataHolder.removeListener(listener);
    }

    @Override
    public void dispatch(Object data) {
        setData(data);
    }

    public void setItems(List<T> items) {
        // An empty or null list keeps the current items and sends them to listeners again. A
        // non-empty list is copied, so later changes by the caller don't reach items, but
        // listeners receive the caller's list, not the copy.
        if (items == null || items.isEmpty()) {
            this.dataHolder.dispatch(this.items);
        } else {
            this.items = Collections.synchronizedList(new ArrayList<T>(items));
            this.dataHolder.dispatch(items);
        }
    }

    protected String idOf(List<T> list, int index) {
        if (list == null) {
            return "";
        }

        // An index out of range or a null element both become an empty string.
        T chapter = index < 0 || index >= list.size() ? null : list.get(index);
        return chapter == null ? "" : chapter.getId();
    }

    @Override
    public void release() {
        // Only the dispatcher is released; readerClient and items stay set.
        this.dataHolder.release();
    }
}
