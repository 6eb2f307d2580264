/*
 * Keeps a reader's three page slots (previous, current, next) and three matching page layouts, and
 * loads chapters into a per-chapter LRU cache of parsed lines and paginated pages.
 * attachReaderClient must run first, because it creates the layouts and the cache. A page change
 * goes through bindPage. bindPage fills the slots at once from cached pages or line-less
 * placeholders, refreshes the views and calls handleChange. handleChange loads the current page on
 * an io thread, fetching, line-parsing and paging the chapter on a cache miss, and prefetches the
 * neighbours. Back on the main thread it rebuilds the slots with the interceptor applied and
 * refreshes again.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.view.View;

import com.belnevio.reader.lib.model.AbsLine;
import com.belnevio.reader.lib.model.ChapterCacheRemovedArgs;
import com.belnevio.reader.lib.model.ClearArgs;
import com.belnevio.reader.lib.model.DataProviderArgs;
import com.belnevio.reader.lib.model.DataRawResult;
import com.belnevio.reader.lib.model.DataResult;
import com.belnevio.reader.lib.model.FrameResetArgs;
import com.belnevio.reader.lib.model.InterceptArgs;
import com.belnevio.reader.lib.model.InterceptPageData;
import com.belnevio.reader.lib.model.LineParserArgs;
import com.belnevio.reader.lib.model.OriginalPagingEndArgs;
import com.belnevio.reader.lib.model.PageData;
import com.belnevio.reader.lib.model.PageDataRemovedArgs;
import com.belnevio.reader.lib.model.PageSelectedArgs;
import com.belnevio.reader.lib.model.PageViewUpdateArgs;
import com.belnevio.reader.lib.model.PagingProcessDoneArgs;
import com.belnevio.reader.lib.model.TaskEndArgs;
import com.belnevio.reader.lib.widget.PageViewLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;

public class ReaderPageManager extends AbsPageContainer {
    /**
     * Keyed by chapter id, each entry holding one chapter's lines and pages. It is null until
     * attachReaderClient runs. Any removal from it dispatches ChapterCacheRemovedArgs.
     */
    private LruCache<String, ChapterCache> chapterCache;
    /**
     * Slot 0 is the previous page, 1 the current page and 2 the next page. A null slot means there
     * is no page on that side, which is what hasPrevPage and hasNextPage report.
     */
    protected final PageData[] currentPages = new PageData[3];
    /**
     * Parallel to currentPages: the layout at index i shows the page at index i. Turning rotates
     * these references instead of rebuilding views.
     */
    protected PageViewLayout[] pageLayouts;
    /**
     * The pending current-page load started by handleChange. A new handleChange disposes it if it
     * is still running, so only the latest load reaches onChapterLoaded.
     */
    protected Disposable loadTask = null;
    /**
     * Set to the chapter id of the page a load starts for, and cleared when a still-running load
     * is disposed.
     */
    private String lastChapterId = "";
    /**
     * Consumed once by loadPageFromChapter on a cache miss for this chapter, after which it is
     * reset to "".
     */
    private String redirectChapterId;
    /**
     * The value -1 marks that no redirect is pending. loadPageFromChapter sets it back to -1 after
     * using it.
     */
    private int redirectPageIndex;

    /**
     * The next load of this chapter that paginates it opens at pageIndex, e.g. a restored reading
     * position.
     */
    public void setRedirect(String chapterId, int pageIndex) {
        // A later call overwrites an earlier one, so only one redirect can be pending.
        redirectChapterId = chapterId;
        redirectPageIndex = pageIndex;
    }

    @Override
    public void attachReaderClient(ReaderClient readerClient) {
        super.attachReaderClient(readerClient);
        // Layouts and cache are built here, not in a constructor, because both read the context or
        // settings through readerClient.
        initLayouts();
        // LruCache counts entries unless sizeOf is overridden, so the configured size is a number
        // of chapters.
        chapterCache = new LruCache<String, ChapterCache>(getSettings().getChapterCacheSize()) {

            @Override
            protected void entryRemoved(boolean evicted, String key, ChapterCache oldValue, ChapterCache newValue) {
                onEntryRemoved(evicted, key, oldValue, newValue);
            }

            protected void onEntryRemoved(boolean evicted, String key, ChapterCache oldValue, ChapterCache newValue) {
                Logger.info("移除章节缓存: %s", key);
                ReaderPageManager.this.readerClient.getEventBus().dispatch(new ChapterCacheRemovedArgs(key));
            }

        };

        // The pages a paging step reports before its final processing are stored as originalPages,
        // creating the cache entry if the chapter has none yet.
        this.readerClient.getEventBus().addListener(new Listener<OriginalPagingEndArgs>() {

            @Override
            public void onEvent(OriginalPagingEndArgs event) {
                cacheOriginalPages(event.getChapterId(), event.getOriginalPages());
            }

        });
    }

    protected void initLayouts() {
        pageLayouts = createLayouts(readerClient.getContext());
    }

    protected ReaderConfig getSettings() {
        return readerClient.getConfig();
    }

    protected IndexProvider getChapterNavigator() {
        return readerClient.getIndexProvider();
    }


    /**
     * Builds three identical layouts that share the same decorator and background colour from the
     * settings.
     */
    protected PageViewLayout[] createLayouts(Context context) {
        PageViewLayout[] pageLayouts = new PageViewLayout[3];

        for (int i = 0; i < 3; i++) {
            PageViewLayout pageLayout = new PageViewLayout(context);
            pageLayouts[i] = pageLayout;
            pageLayout.setDrawHelper(readerClient.getPageDecorator());
            pageLayout.setBackgroundColor(getSettings().getBackgroundColor());
        }

        return pageLayouts;
    }

    /**
     * Installs pageArray into currentPages slot by slot and optionally runs the interceptor over
     * the result. It then announces every page object that left the slots. pageArray must not be
     * longer than currentPages.
     */
    private void updatePages(final PageData[] pageArray, ReaderEvents.ChangeType changeType, boolean needsIntercept) {
        // A copy of the old slots is needed because the loop below overwrites currentPages, and
        // the interceptor receives the live array.
        PageData[] oldCurrentPages = new PageData[this.currentPages.length];

        for (int i = 0; i < oldCurrentPages.length; ++i) {
            oldCurrentPages[i] = this.currentPages[i];
        }

        for (int i = 0; i < pageArray.length; ++i) {
            // A layout whose page changes content is deactivated. updateSelection later
            // reactivates only the middle layout.
            if (!isSamePage(this.currentPages[i], pageArray[i])) {
                this.pageLayouts[i].setActive(false);
            }

            this.currentPages[i] = pageArray[i];
        }

        if (needsIntercept) {
            long start = System.currentTimeMillis();

            // Interceptor failures are logged and reported with status -1, not rethrown. The
            // removal notifications below still run.
            try {
                // The interceptor gets currentPages itself, not a copy, along with the change
                // type.
                this.readerClient.getInterceptor().intercept(new InterceptArgs(this.readerClient, this.currentPages, changeType));
                Logger.info("处理拦截页面耗时: %dms.", System.currentTimeMillis() - start);
                StatisticsReporter.reportStatusAndDuration("reader_sdk_page_intercept", 0, start);
            } catch (Exception ex) {
                StatisticsReporter.reportStatusAndDuration("reader_sdk_page_intercept", -1, start);
                Logger.error("拦截页面数据出错: " + Log.getStackTraceString(ex));
            }
        }

        for (int i = 0; i < oldCurrentPages.length; ++i) {
            if (oldCurrentPages[i] != null) {
                boolean isOldPage = false;

                for (int j = 0; j < this.currentPages.length; ++j) {
                    // Compared by reference, not with isSamePage. A fresh object with the same
                    // content as an old page still counts as removed.
                    if (oldCurrentPages[i] == this.currentPages[j]) {
                        isOldPage = true;
                        break;
                    }
                }

                if (!isOldPage) {
                    this.readerClient.getEventBus().dispatch(new PageDataRemovedArgs(oldCurrentPages[i]));
                }
            }
        }

    }

    /**
     * Null equals null through the reference check, and one null side is never equal. Otherwise
     * the pages must match on chapter id, index and line count, and share the same final line
     * object.
     */
    public static boolean isSamePage(PageData prev, PageData next) {
        if (prev == next) {
            return true;
        } else if (prev != null && next != null) {
            if (!TextUtils.equals(prev.getChapterId(), next.getChapterId())) {
                return false;
            } else if (prev.getIndex() != next.getIndex()) {
                return false;
            } else if (prev.getLineList().size() != next.getLineList().size()) {
                return false;
            } else {
                // The final lines are compared by reference, so two separately parsed but
                // identical pages are not the same page.
                if (prev.getFinalLine() != next.getFinalLine()) {
                    return false;
                }

                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Only one background prefetch runs at a time. prefetchAround disposes the previous one before
     * starting another.
     */
    protected Disposable prefetchTask = null;

    /**
     * Loads the neighbours of data into the cache, or onto data when it is an InterceptPageData.
     * Errors are only logged.
     */
    protected void prefetchAround(PageData data) {
        if (prefetchTask != null && !prefetchTask.isDisposed()) {
            prefetchTask.dispose();
        }

        Completable prefetchChain = createPrefetchChain(data);
        final int pageTurnMode = getSettings().getPageTurnMode();

        // Full screen, a chapter of at most one page, or an intercept page make the caller wait
        // for the neighbours. Every other case loads them in the background.
        boolean isBlocked = getSettings().isFullScreen() || (data.getCount() <= 1) || (data instanceof InterceptPageData);

        if (isBlocked) {
            try {
                // Runs on the calling thread. From handleChange that is an io thread, before
                // results move to the main thread.
                prefetchChain.blockingAwait();
            } catch (Exception ex) {
                Logger.w("准备附近数据 current = %s 被中断了，turnMode = %s, error = %s", data, pageTurnMode, Log.getStackTraceString(ex));
            }
        } else {
            // Errors are turned into completion so a failed prefetch never reaches the subscriber
            // as an error.
            prefetchTask = prefetchChain.subscribeOn(Schedulers.io()).onErrorResumeNext(new Function<Throwable, CompletableSource>() {
                @Override
                public CompletableSource apply(Throwable error) {
                    Logger.w("准备附近数据 current = %s 被中断了，turnMode = %s, error = %s", data, pageTurnMode, Log.getStackTraceString(error));
                    return Completable.complete();
                }
            }).subscribe();
        }

    }

    /**
     * Builds a Completable that loads whichever neighbours are not cached yet. It completes
     * without error, because failures are logged and swallowed.
     */
    protected Completable createPrefetchChain(final PageData data) {
        PageData prev;
        PageData next;

        if (data instanceof InterceptPageData) {
            InterceptPageData interceptData = (InterceptPageData) data;
            prev = interceptData.getPrevious();
            next = interceptData.getNext();
        } else {
            // A placeholder with index 0 and no lines makes findPrevCandidate and
            // findNextCandidate step to the neighbouring chapter ids rather than to adjacent
            // pages. Prefetching therefore starts from the previous and next chapters.
            PageData infoPage = new PageData(
                    data.getChapterId(),
                    0,
                    data.getName(),
                    Collections.<AbsLine>emptyList()
            );
            prev = findPrevPage(infoPage);
            next = findNextPage(infoPage);
        }

        // getCachedPage clamps indexes, so any chapter with at least one cached page counts as
        // cached here, whatever index the neighbour has.
        boolean needLoadPrev = !(prev == null || hasCachedPage(prev));
        boolean needLoadNext = !(next == null || hasCachedPage(next));

        if (!(needLoadPrev || needLoadNext)) {
            return Completable.complete();
        }

        Single<Object> observable;

        // Both loads run together. loadPageResult already turns failures into error results, so
        // one failing side does not cancel the other.
        if (needLoadPrev && needLoadNext) {

            observable = Single.zip(loadPageResult(prev), loadPageResult(next), new BiFunction<DataResult<PageData>, DataResult<PageData>, Object>() {
                @Override
                public Object apply(DataResult<PageData> prev, DataResult<PageData> next) {
                    // Only an intercept page keeps the results. For ordinary pages, the value of
                    // the load is the cachePages call inside loadPageFromChapter.
                    if (data instanceof InterceptPageData) {
                        ((InterceptPageData) data).setPrevious(prev.data);
                        ((InterceptPageData) data).setNext(next.data);
                    }

                    // The value is discarded. A non-null placeholder is returned because RxJava 2
                    // does not allow a Single to emit null.
                    return Object.class;
                }
            });

        } else if (needLoadPrev) {

            observable = loadPageResult(prev).map(new Function<DataResult<PageData>, Object>() {
                @Override
                public Object apply(DataResult<PageData> prev) {
                    if (data instanceof InterceptPageData) {
                        ((InterceptPageData) data).setPrevious(prev.data);
                    }

                    return Object.class;
                }
            });

        } else {

            observable = loadPageResult(next).map(new Function<DataResult<PageData>, Object>() {
                @Override
                public Object apply(DataResult<PageData> next) {
                    if (data instanceof InterceptPageData) {
                        ((InterceptPageData) data).setNext(next.data);
                    }

                    return Object.class;
                }
            });

        }

        // Errors from the chain are logged and replaced with a value. The value is then dropped to
        // produce a Completable.
        return observable.onErrorReturn(new Function<Throwable, Object>() {
            @Override
            public Object apply(Throwable throwable) {
                Logger.error("预加载数据异常，error = %s", Log.getStackTraceString(throwable));

                return Object.class;
            }
        }).flatMapCompletable(new Function<Object, CompletableSource>() {
            @Override
            public CompletableSource apply(Object o) {
                return Completable.complete();
            }
        });
    }

    /**
     * Rebuilds the three slots around the loaded page and applies the interceptor. On failure it
     * keeps the current page and tags it with the error. On an EMPTY result the current page stays
     * as it is.
     */
    protected void onChapterLoaded(DataResult<PageData> currentData, ReaderEvents.ChangeType changeType) {
        PageData[] pageArray = new PageData[]{null, currentPages[1], null};

        if (!currentData.isSuccess()) {
            pageArray[1].setTag("key_reader_error_throwable", currentData.getThrowable());
            Logger.error("章节加载有错：error = %s", currentData.toString());
        } else if (currentData.data != PageData.EMPTY) {
            if (currentData.data instanceof InterceptPageData) {
                pageArray[1] = currentData.data;
            } else {
                // The cached instance is preferred, so the current slot holds the same object that
                // the cache and findPrevPage/findNextPage return. updatePages compares these by
                // reference.
                pageArray[1] = getCachedPage(currentData.data.getChapterId(), currentData.data.getIndex());
                if (pageArray[1] == null) {
                    pageArray[1] = currentData.data;
                }
            }

            // A successful load clears any error tag left on the page by an earlier failed load.
            pageArray[1].setTag("key_reader_error_throwable", null);
        }

        PageData currentPage = pageArray[1];
        // Neighbours are recomputed for whatever page ended up current, including the unchanged
        // one after a failure.
        pageArray[0] = findPrevPage(currentPage);
        pageArray[2] = findNextPage(currentPage);
        updatePages(pageArray, changeType, true);
    }

    /**
     * Wraps the page load as a DataResult that never errors. null gives EMPTY, an intercept page
     * is returned unchanged, and load failures become DataResult.error.
     */
    protected Single<DataResult<PageData>> loadPageResult(final PageData data) {
        if (data == null) {
            return Single.just(new DataResult<PageData>(PageData.EMPTY, null));
        } else if (data instanceof InterceptPageData) {
            return Single.just(new DataResult<PageData>(data, null));
        }

        return loadPageFromChapter(data.getChapterId(), data.getIndex()).map(new Function<PageData, DataResult<PageData>>() {
            @Override
            public DataResult<PageData> apply(PageData pageData) {
                return new DataResult<>(pageData, null);
            }
        }).onErrorReturn(new Function<Throwable, DataResult<PageData>>() {
            @Override
            public DataResult<PageData> apply(Throwable e) {
                Logger.error("章节加载出错了，error = %s", Log.getStackTraceString(e));
                return DataResult.error(e);
            }
        });
    }

    /**
     * Pushes every slot to the page view updater, null pages included, so an empty side is redrawn
     * too. It then marks the middle layout active.
     */
    protected void refreshViews() {
        PageViewUpdateListener listener = readerClient.getPageViewUpdater();

        for (int i = 0; i < currentPages.length; ++i) {
            listener.onPageViewUpdate(new PageViewUpdateArgs(pageLayouts[i], currentPages[i], readerClient));
        }

        updateSelection();
    }

    @Override
    public View getPrevView() {
        return pageLayouts[0];
    }

    @Override
    public View getCurrentView() {
        return pageLayouts[1];
    }

    @Override
    public View getNextView() {
        return pageLayouts[2];
    }

    /**
     * findPrevPage and findNextPage return null only when no neighbouring page or chapter can be
     * found. That null is what these checks see.
     */
    @Override
    public boolean hasPrevPage() {
        return currentPages[0] != null;
    }

    @Override
    public boolean hasNextPage() {
        return currentPages[2] != null;
    }

    /**
     * The layouts are rotated before binding: the old current moves to slot 0, the old next
     * becomes current, and the old previous is reused as next. turnToPrevPage does the reverse.
     */
    @Override
    public void turnToNextPage() {
        rotateLayouts(1, 2, 0);
        // currentPages is not shifted. bindPage rebuilds all three slots around the former next
        // page, which lines them up with the rotated layouts. For example, old layouts A,B,C
        // become B,C,A and the old next page now sits under C in the middle.
        bindPage(currentPages[2], ReaderEvents.ChangeType.TYPE_PAGE_CHANGE);
    }

    @Override
    public void turnToPrevPage() {
        // Old layouts A,B,C become C,A,B, so the old previous layout is now in the middle and
        // receives the old previous page.
        rotateLayouts(2, 0, 1);
        bindPage(currentPages[0], ReaderEvents.ChangeType.TYPE_PAGE_CHANGE);
    }

    /**
     * Reactivates the middle layout and re-announces the current page. It does nothing when there
     * is no current page.
     */
    @Override
    public void reset() {
        PageData pageData = currentPages[1];
        if (pageData == null) {
            return;
        }

        updateSelection();
        readerClient.getEventBus().dispatch(new PageSelectedArgs(pageData));
    }

    /**
     * Without a current page, or a current page without a final line, nothing is blocked.
     * Otherwise the page's own rule or its final line's blocked flag decides.
     */
    @Override
    public boolean isOperationBlocked(int operation) {
        PageData frameData = currentPages[1];
        if (frameData == null) {
            return false;
        }

        AbsLine lineData = frameData.getFinalLine();
        if (lineData == null) {
            return false;
        }

        return frameData.isOperationBlocked(operation) || lineData.isBlocked();
    }

    /**
     * Fills the slots at once from cached pages or placeholders, without the interceptor, and
     * redraws. handleChange then starts the real load asynchronously, so the frame reset below is
     * sent before that load finishes.
     */
    @Override
    public void bindPage(PageData pageData, ReaderEvents.ChangeType changeType) {
        if (pageData == null) {
            return;
        }

        PageData[] pageArray = new PageData[]{findPrevPage(pageData), pageData, findNextPage(pageData)};
        updatePages(pageArray, changeType, false);

        long start = System.currentTimeMillis();
        refreshViews();
        Logger.info("setCurrentData: 刷新布局耗时: %dms", System.currentTimeMillis() - start);
        handleChange(changeType);
        notifyFrameReset(new FrameResetArgs(currentPages[1]));
    }

    /**
     * For an intercept page, the stored previous page is swapped for its cached copy and returned
     * without a readiness check. Otherwise candidates are walked backwards until a ready page or
     * null is found.
     */
    public PageData findPrevPage(PageData data) {
        if (data instanceof InterceptPageData) {
            InterceptPageData interceptPageData = (InterceptPageData) data;
            // Writes the resolved page back, so later calls and prefetch see the cached object.
            interceptPageData.setPrevious(resolveInterceptedPage(interceptPageData.getPrevious()));
            return interceptPageData.getPrevious();
        }

        PageData prev = findPrevCandidate(data);
        while (prev != null && !prev.isReady()) {
            prev = findPrevCandidate(prev);
        }

        return prev;
    }

    /**
     * Mirrors findPrevPage in the forward direction. An intercept page's stored next page is
     * resolved through the cache, and ordinary pages walk candidates until a ready one.
     */
    public PageData findNextPage(PageData data) {
        if (data instanceof InterceptPageData) {
            InterceptPageData interceptPageData = (InterceptPageData) data;
            interceptPageData.setNext(resolveInterceptedPage(interceptPageData.getNext()));
            return interceptPageData.getNext();
        }

        PageData next = findNextCandidate(data);
        while (next != null && !next.isReady()) {
            next = findNextCandidate(next);
        }

        return next;
    }

    @Override
    public void handleChange(final ReaderEvents.ChangeType changeType) {
        if (loadTask != null && !loadTask.isDisposed()) {
            Logger.info("新的任务启动的时候，上一个加载任务还没结束");
            loadTask.dispose();
            lastChapterId = "";
        }

        readerClient.getEventHandler().onTaskStart(changeType);
        final PageData currentData = currentPages[1];
        if (currentData != null) {
            lastChapterId = currentData.getChapterId();
        }

        // currentData is read once. A load that completes after later slot changes still falls
        // back to the page that was current when it started.
        Single<DataResult<PageData>> dataObservable = loadPageResult(currentData)
                .map(new Function<DataResult<PageData>, DataResult<PageData>>() { // 结果出错或为空时退回当前页，再向前找到已准备好的页面。

                    @Override
                    public DataResult<PageData> apply(DataResult<PageData> result) {
                        PageData pageData;
                        if (result.isSuccess() && result.data != PageData.EMPTY) {
                            pageData = result.data;
                        } else {
                            pageData = currentData;
                        }

                        PageData readyData = pageData;
                        while (readyData != null && !readyData.isReady()) {
                            Logger.info("页面数据还没有准备好: %s", readyData);
                            readyData = findPrevPage(readyData);
                        }

                        // If no ready page exists behind it, the unready page is used anyway, so
                        // the result still names a page.
                        if (readyData == null) {
                            readyData = pageData;
                        }

                        DataResult<PageData> newResult = new DataResult<>(readyData, result.getThrowable());
                        // The source tag is copied from the page actually loaded, because
                        // readyData may be an earlier page that lacks it.
                        readyData.setTag("reader_lib_source", pageData.getTag("reader_lib_source"));
                        // Runs inside map, so prefetching happens on the io thread before
                        // observeOn hands the result to the main thread.
                        prefetchAround(readyData);
                        return newResult;
                    }
                });

        loadTask = dataObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DataResult<PageData>>() {
                    @Override
                    public void accept(DataResult<PageData> result) {
                        // The slots are rebuilt with the interceptor before redrawing and before
                        // onTaskEnd and TaskEndArgs are sent.
                        onChapterLoaded(result, changeType);
                        refreshViews();
                        readerClient.getEventHandler().onTaskEnd(changeType);
                        readerClient.getEventBus().dispatch(new TaskEndArgs());
                    }
                });


    }

    /**
     * With no excluded ids every chapter is evicted. Otherwise every chapter not listed is
     * removed. Each removal dispatches ChapterCacheRemovedArgs through entryRemoved.
     */
    @Override
    public void clear(ClearArgs args) {
        Logger.info("clear cache: %s.", args);

        if (args.getExcludeIds().length == 0) {
            chapterCache.evictAll();
            return;
        }

        Set<String> excludeSet = new HashSet<>(args.getExcludeIds().length);
        Collections.addAll(excludeSet, args.getExcludeIds());

        // Iterating over a snapshot, which LruCache returns as a copy, keeps the removals below
        // from changing the map being iterated.
        Map<String, ChapterCache> snapshot = chapterCache.snapshot();
        for (Map.Entry<String, ChapterCache> entry : snapshot.entrySet()) {
            if (!excludeSet.contains(entry.getKey())) {
                chapterCache.remove(entry.getKey());
            }
        }

        System.gc();
    }

    /**
     * Nothing happens when the chapter is not cached. Otherwise the removal triggers the
     * ChapterCacheRemovedArgs event.
     */
    public void removeChapterCache(String chapterId) {
        if (chapterCache.get(chapterId) != null) {
            chapterCache.remove(chapterId);
        }
    }

    @Override
    public PageData getPrevPage() {
        return currentPages[0];
    }

    @Override
    public PageData getCurrentPage() {
        return currentPages[1];
    }

    @Override
    public PageData getNextPage() {
        return currentPages[2];
    }

    @Override
    public void onPause() {
        super.onPause();
        // Re-pushes all three slots to the page view updater on pause.
        refreshViews();
    }

    @Override
    public void release() {
        super.release();
        clear(new ClearArgs());
    }

    /**
     * All three layouts are read before any slot is written, because the writes overwrite the
     * slots being read. With (1,2,0), slot 0 gets the old slot 1 and slot 2 gets the old slot 0.
     * It locks the same monitor as the cache updates.
     */
    protected synchronized void rotateLayouts(int preIndex, int curIndex, int nextIndex) {
        PageViewLayout prevLayout = pageLayouts[preIndex];
        PageViewLayout currentLayout = pageLayouts[curIndex];
        PageViewLayout nextLayout = pageLayouts[nextIndex];

        pageLayouts[0] = prevLayout;
        pageLayouts[1] = currentLayout;
        pageLayouts[2] = nextLayout;
    }


    /**
     * Activity is decided by reference, so exactly the layout object in the middle slot is active.
     */
    public void updateSelection() {
        for (PageViewLayout pageLayout : pageLayouts) {
            if (pageLayout == pageLayouts[1]) {
                pageLayout.setActive(true);
            } else {
                pageLayout.setActive(false);
            }
        }
    }

    /**
     * Swaps a page for the cached page at its chapter and index, keeping the original when the
     * chapter is not cached. A null page stays null.
     */
    private PageData resolveInterceptedPage(PageData origin) {
        if (origin == null) {
            return origin;
        }

        PageData cachedData = getCachedPage(origin.getChapterId(), origin.getIndex());
        return cachedData != null ? cachedData : origin;
    }

    /**
     * Without lines, a page stands for a chapter, and the candidate is page 0 of the next chapter.
     * With lines, the next index is used if the chapter's cached count allows it; otherwise the
     * next chapter begins. An uncached chapter has a count of 0, so its pages go straight to the
     * next chapter. Null means there is no next chapter id.
     */
    private PageData findNextCandidate(PageData data) {
        final String id = getChapterNavigator().getNextChapterId(data.getChapterId());

        if (data.getLineList().isEmpty()) {
            if (TextUtils.isEmpty(id)) {
                return null;
            }

            return new PageData(id, 0, "", Collections.<AbsLine>emptyList());
        }

        int count = getPageCount(data.getChapterId());
        int nextPage = data.getIndex() + 1;

        // For example, index 4 of a chapter with 5 cached pages gives nextPage 5, which is not
        // below 5, so page 0 of the next chapter is chosen.
        if (nextPage >= count) { // 切换为下一章

            PageData pageData = getCachedPage(id, 0);

            if (pageData == null) {
                if (TextUtils.isEmpty(id)) {
                    return null;
                }

                pageData = new PageData(id, 0, "", Collections.<AbsLine>emptyList());
            }

            return pageData;
        }

        PageData pageData = getCachedPage(data.getChapterId(), nextPage);
        if (pageData != null) {
            return pageData;
        }

        // The placeholder keeps the chapter's page count so readers of getCount on it see the same
        // total as the page it follows.
        PageData emptyPage = new PageData(data.getChapterId(), nextPage, "", Collections.<AbsLine>emptyList());
        emptyPage.setCount(data.getCount());
        return emptyPage;
    }

    /**
     * Mirrors findNextCandidate backwards. The step before page 0 is the last page of the previous
     * chapter, reached through index -1.
     */
    private PageData findPrevCandidate(PageData data) {
        final String id = getChapterNavigator().getPreviousId(data.getChapterId());

        if (data.getLineList().isEmpty()) {
            if (TextUtils.isEmpty(id)) {
                return null;
            }

            return new PageData(id, 0, "", Collections.<AbsLine>emptyList());
        }

        int pageIndex = data.getIndex() - 1;
        if (pageIndex < 0) {
            // Index -1 makes getCachedPage clamp to the last page of the previous chapter when
            // that chapter is cached.
            PageData pageData = getCachedPage(id, pageIndex);

            if (pageData == null) {
                if (TextUtils.isEmpty(id)) {
                    return null;
                }

                // Index -1 stays on the placeholder. After the chapter is paginated,
                // loadPageFromChapter's getCachedPage clamps it to the last page, so going
                // backwards lands on the chapter's end.
                pageData = new PageData(id, -1, "", Collections.<AbsLine>emptyList());
            }

            return pageData;
        }

        PageData frameData = getCachedPage(data.getChapterId(), pageIndex);

        return (frameData != null) ? frameData : new PageData(data.getChapterId(), pageIndex, "", Collections.<AbsLine>emptyList());
    }

    /**
     * An empty chapter id yields EMPTY. Otherwise the work is deferred until subscription on an io
     * thread: a cache hit returns the page, and a miss paginates and caches the whole chapter
     * first.
     */
    private Single<PageData> loadPageFromChapter(final String chapterId, final int pageIndex) {
        if (TextUtils.isEmpty(chapterId)) {
            return Single.just(PageData.EMPTY);
        }

        return Single
                .defer(new Callable<SingleSource<? extends PageData>>() {
                    @Override
                    public SingleSource<? extends PageData> call() throws JSONException, ReaderException {
                        readerClient.getEventHandler().onChapterLoadStart(chapterId);
                        PageData pageData = getCachedPage(chapterId, pageIndex);

                        if (pageData == null) {
                            List<PageData> frameDataList = paginateChapter(chapterId);
                            cachePages(chapterId, frameDataList);

                            int realPageIndex = pageIndex;
                            // A pending redirect only applies on a cache miss for its chapter. It
                            // is cleared right after use, so later loads of that chapter open at
                            // the requested index.
                            if (TextUtils.equals(redirectChapterId, chapterId) && (redirectPageIndex != -1)) {
                                Logger.info("redirect to page: " + redirectPageIndex);
                                realPageIndex = redirectPageIndex;
                                redirectPageIndex = -1;
                                redirectChapterId = "";
                            }

                            // Out-of-range indexes, including -1, clamp to the last page. The
                            // exception below therefore fires only when paging produced no pages
                            // at all.
                            pageData = getCachedPage(chapterId, realPageIndex);
                            if (pageData == null) {
                                throw new ReaderException(-6, String.format("fail to get frame data ,size = %s, chapterId = %s,pageNumber=%s", frameDataList.size(), chapterId, pageIndex));
                            }

                            readerClient.getEventHandler().onPageLoaded(pageData);
                            return Single.just(pageData);
                        }

                        readerClient.getEventHandler().onPageLoaded(pageData);
                        return Single.just(pageData);
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Because of clamping, this is true whenever the page's chapter has any cached page, not only
     * when that exact index exists.
     */
    public boolean hasCachedPage(PageData data) {
        if (data == null) {
            return false;
        }

        return getCachedPage(data.getChapterId(), data.getIndex()) != null;
    }

    /**
     * An uncached chapter counts as 0 pages, which sends findNextCandidate straight to the next
     * chapter.
     */
    public int getPageCount(String chapterId) {
        List<PageData> pageList = getCachedPages(chapterId);
        return pageList == null ? 0 : pageList.size();
    }

    /**
     * Raw data is always fetched, even when lines are cached, because its chapter info is required
     * by runPagingProcess. Failures are reported with status -1 and rethrown, and
     * onLineParsing(false) is then not sent.
     */
    private List<PageData> paginateChapter(String chapterId) throws JSONException {
        DataRawResult rawResult = fetchChapterData(chapterId);
        List<AbsLine> lineList;
        long start = System.currentTimeMillis();

        try {
            readerClient.getEventHandler().onLineParsing(chapterId, true);
            ChapterCache cacheData = chapterCache.get(chapterId);

            // An empty cached line list counts as missing, so the chapter is parsed again.
            if (cacheData != null && cacheData.lines != null && !cacheData.lines.isEmpty()) {
                Logger.info("使用缓存分行数据, chapterId = %s.", chapterId);
                lineList = cacheData.lines;
            } else {
                lineList = readerClient
                        .getLineParser()
                        .parseLine(new LineParserArgs(readerClient, chapterId, rawResult.getRawTextDataList()))
                        .getLineList();
                // cacheLines clears the cached list before refilling it. It is therefore only
                // called with a freshly parsed list, never with the cached one.
                cacheLines(chapterId, lineList);
            }

            readerClient.getEventHandler().onLineParsing(chapterId, false);
            Logger.responseLog("排版分行完成，chapterId = %s, 耗时: %dms, 行数: %d.", chapterId, (System.currentTimeMillis() - start), lineList.size());
            StatisticsReporter.reportStatusAndDuration("reader_sdk_line_parse", 0, start);
        } catch (Exception ex) {
            StatisticsReporter.reportStatusAndDuration("reader_sdk_line_parse", -1, start);
            throw ex;
        }

        return runPagingProcess(readerClient, lineList, rawResult.getChapterInfo());
    }

    /**
     * Asks the data provider for the chapter's raw text and info, timing and reporting the call. A
     * failure is reported with status -1 and rethrown, skipping onDataLoading(false).
     */
    private DataRawResult fetchChapterData(String chapterId) throws JSONException {
        long start = System.currentTimeMillis();

        try {
            readerClient.getEventHandler().onDataLoading(chapterId, true);
            DataRawResult rawResult = readerClient
                    .getDataProvider()
                    .provideData(new DataProviderArgs(readerClient, chapterId));
            readerClient.getEventHandler().onDataLoading(chapterId, false);
            Logger.responseLog("获取章节内容, chapterId = %s, 耗时: %dms.", chapterId, (System.currentTimeMillis() - start));
            StatisticsReporter.reportStatusAndDuration("reader_sdk_load_chapter_data", 0, start);
            return rawResult;
        } catch (Exception ex) {
            StatisticsReporter.reportStatusAndDuration("reader_sdk_load_chapter_data", -1, start);
            throw ex;
        }
    }

    /**
     * The client's pagers run first, and PagingProcessor is appended so it is the last link of
     * the chain, which starts at index 0. The key of keyValue is treated as the chapter id.
     */
    private List<PageData> runPagingProcess(ReaderClient readerClient, List<AbsLine> lineList, KeyValuePair keyValue) {
        PagingArgs args = new PagingArgs(readerClient, lineList, keyValue);

        // Copying the client's list keeps PagingProcessor from being appended to that list on
        // every call.
        List pagers = new ArrayList<>(readerClient.getPagers());
        pagers.add(new PagingProcessor());

        Pager.Chain chain = new ChainImpl(args, pagers, 0);
        long start = System.currentTimeMillis();

        PagingResult result;
        try {
            this.readerClient.getEventHandler().onPaging(keyValue.getKey(), true);
            result = chain.proceed(args);
            this.readerClient.getEventHandler().onPaging(keyValue.getKey(), false);
            StatisticsReporter.reportStatusAndDuration("reader_sdk_paging_process", 0, start);
        } catch (Exception ex) {
            StatisticsReporter.reportStatusAndDuration("reader_sdk_paging_process", -1, start);
            throw ex;
        }

        Logger.responseLog("最终排版完成. chapterId = %s, page size = %d. 耗时: %dms.", keyValue.getKey(), result.getPageList().size(), (System.currentTimeMillis() - start));
        // Listeners get the final pages before the caller stores them with cachePages, so at this
        // point the cache does not have them yet.
        this.readerClient.getEventBus().dispatch(new PagingProcessDoneArgs(keyValue.getKey(), result.getPageList()));
        return result.getPageList();
    }

    /**
     * Out-of-range indexes clamp to the last page. With 5 pages, index 7 and index -1 both give
     * index 4. It returns null only when the chapter is missing or has no pages.
     */
    public PageData getCachedPage(String chapterId, int pageIndex) {
        List<PageData> pageList = getCachedPages(chapterId);
        if (pageList == null || pageList.isEmpty()) {
            return null;
        }

        int index = (pageIndex < 0 || pageIndex >= pageList.size()) ? (pageList.size() - 1) : pageIndex;
        return pageList.get(index);
    }

    /**
     * Returns the cache entry's own list, not a copy, so it reflects later calls to cachePages.
     * LruCache.get also marks the chapter as recently used.
     */
    public List<PageData> getCachedPages(String chapterId) {
        ChapterCache cacheData = chapterCache.get(chapterId);
        if (cacheData != null) {
            return cacheData.pages;
        }

        return null;
    }

    public List<AbsLine> getCachedLines(String chapterId) {
        ChapterCache cacheData = chapterCache.get(chapterId);
        if (cacheData != null) {
            return cacheData.lines;
        }

        return null;
    }

    /**
     * The entry is created if absent. Its list is refilled in place rather than replaced, so lists
     * already returned by getCachedPages see the new pages.
     */
    private void cachePages(String chapterId, List<PageData> pageList) {
        ChapterCache cacheData = chapterCache.get(chapterId);
        if (cacheData == null) {
            cacheData = new ChapterCache();
            chapterCache.put(chapterId, cacheData);
        }

        synchronized (this) {
            cacheData.pages.clear();
            cacheData.pages.addAll(pageList);

            Logger.info("缓存章节排版数据, chapterId = %s, pageSize = %d", chapterId, cacheData.pages.size());
        }
    }

    /**
     * Same in-place refill as cachePages, for the chapter's parsed lines.
     */
    private void cacheLines(String chapterId, List<AbsLine> lineList) {
        ChapterCache cacheData = chapterCache.get(chapterId);
        if (cacheData == null) {
            cacheData = new ChapterCache();
            chapterCache.put(chapterId, cacheData);
        }

        synchronized (this) {
            cacheData.lines.clear();
            cacheData.lines.addAll(lineList);

            Logger.info("缓存章节分行数据, chapterId = %s, lineSize = %d", chapterId, cacheData.lines.size());
        }
    }

    /**
     * Same in-place refill, for the pages delivered by OriginalPagingEndArgs.
     */
    private void cacheOriginalPages(String chapterId, List<PageData> pageDataList) {
        ChapterCache cacheData = chapterCache.get(chapterId);
        if (cacheData == null) {
            cacheData = new ChapterCache();
            chapterCache.put(chapterId, cacheData);
        }

        synchronized (this) {
            cacheData.originalPages.clear();
            cacheData.originalPages.addAll(pageDataList);

            Logger.info("缓存章节原始数据, chapterId = %s, originalPageSize = %d", chapterId, cacheData.originalPages.size());
        }
    }

    /**
     * One chapter's cached data. The three lists are created once and only ever cleared and
     * refilled, never reassigned.
     */
    static class ChapterCache {

        List<PageData> pages = new ArrayList<>();
        List<PageData> originalPages = new ArrayList<>();
        List<AbsLine> lines = new ArrayList<>();

        public ChapterCache() {}

    }

}
