/*
 * Central object of a reading session, holding the configuration and every part of the reader: the
 * catalog, book info and content providers, line parser, viewport, page container, touch and event
 * handlers, event bus, decorator and an ordered pager list. A Builder collects these parts, and
 * withDefaults checks the four required ones and fills the rest with defaults. The constructor
 * copies the parts, hands itself to the ReaderClientAware ones through attachReaderClient, and
 * reports a launch status. release restores the saved page-turn mode when in auto-read mode,
 * releases the parts, reports the time since construction and marks the client released.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ReaderClient是一个事务的核心，聚合了各项配置信息以及事务服务
 * 为了简化使用方式，故使用建造者模式构建
 */

public class ReaderClient implements Releasable {

    private final Context context;

    /**
     * Filled once from the builder's final list; getPagers() returns this same list, so callers
     * can change it.
     */
    private final List<Pager> pagers = new ArrayList<>();
    /**
     * Set only at the end of release and never cleared; isReleased reports it.
     */
    private boolean released;

    //配置项，包含所有通用设置定义
    private final ReaderConfig config;
    //目录数据索引，划分章节索引信息
    private final IndexProvider indexProvider;
    //书籍信息提供者
    private final BookInfoProvider bookInfoProvider;
    //内容数据提供者
    private final DataProvider dataProvider;
    //行数据生成
    private final LineParser lineParser;
    //当前可视区域配置
    private final ViewportObservable viewport;
    //负责子视图更新
    private final PageViewUpdateListener pageViewUpdater;
    //服务拦截
    private final Interceptor interceptor;
    // EventBus
    private final EventBus eventBus;
    //Handler
    private final ReaderEventHandler eventHandler;
    // 页面装饰器
    private final PageDecorator pageDecorator;

    private final TouchHandler touchHandler;
    private final AbsPageContainer pageContainer;
    private final ReaderDependency dependency;
    private final LogPrinter tracker;

    /**
     * Taken after the launch report; release reports the stay duration measured from it.
     */
    private final long startTime;

    public ReaderClient(Builder builder) {
        context = builder.context;
        config = builder.config;
        indexProvider = builder.indexProvider;
        bookInfoProvider = builder.bookInfoProvider;
        dataProvider = builder.dataProvider;
        lineParser = builder.lineParser;
        viewport = builder.viewport;
        pageViewUpdater = builder.pageViewUpdater;
        interceptor = builder.interceptor;
        // The builder's pager list is copied into this client's own list, so later changes to the
        // builder's list do not show here.
        pagers.addAll(builder.pagers);
        eventBus = builder.eventBus;
        pageDecorator = builder.pageDecorator;
        pageContainer = builder.pageContainer;
        touchHandler = builder.touchHandler;
        eventHandler = builder.eventHandler;
        dependency = builder.dependency;
        tracker = builder.tracker;
        // The event bus, dependency, tracker and pagers are not passed here, so they are not given
        // the client; attachReaderClient runs in the order listed.
        attachAll(config,
                indexProvider,
                bookInfoProvider,
                dataProvider,
                lineParser,
                viewport,
                pageViewUpdater,
                interceptor,
                pageDecorator,
                pageContainer,
                touchHandler,
                eventHandler);
        // getBookData() must return non-null here, or the constructor throws NullPointerException
        // after every listed part has already been attached.
        StatisticsReporter.init(context, dependency);
        StatisticsReporter.setCurrentStatus(bookInfoProvider.getBookData().getType());
        StatisticsReporter.reportStatus("reader_sdk_launch", 0);
        startTime = System.currentTimeMillis();
    }

    /**
     * Null entries and objects that are not ReaderClientAware are skipped.
     */
    private void attachAll(Object... tasks) {
        if (tasks == null || tasks.length == 0) {
            return;
        }
        for (Object task : tasks) {
            try {
                if (task instanceof ReaderClientAware) {
                    ((ReaderClientAware) task).attachReaderClient(this);
                }
            } catch (Exception e) {
                // A part whose attach throws has its stack trace printed, and the remaining parts
                // are still attached.
                e.printStackTrace();
            }
        }
    }

    public Context getContext() {
        return context;
    }

    public ReaderConfig getConfig() {
        return config;
    }

    public IndexProvider getIndexProvider() {
        return indexProvider;
    }

    public AbsPageContainer getPageContainer() {
        return pageContainer;
    }

    public BookInfoProvider getBookInfoProvider() {
        return bookInfoProvider;
    }

    public DataProvider getDataProvider() {
        return dataProvider;
    }

    public LineParser getLineParser() {
        return lineParser;
    }

    public ViewportObservable getViewport() {
        return viewport;
    }

    public PageViewUpdateListener getPageViewUpdater() {
        return pageViewUpdater;
    }

    public Interceptor getInterceptor() {
        return interceptor;
    }

    public List<Pager> getPagers() {
        return pagers;
    }

    public TouchHandler getTouchHandler() {
        return touchHandler;
    }

    public ReaderEventHandler getEventHandler() {
        return eventHandler;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public PageDecorator getPageDecorator() {
        return pageDecorator;
    }

    @Override
    public void release() {
        // In auto-read mode the saved page-turn mode is set back before config is released. This is
        // skipped in every other mode.
        if (config.isAutoReadMode()) {
            config.setPageTurnMode(config.getSavedPageTurnMode());
        }
        // The same parts as attachAll are passed, plus the event bus as the last one.
        WindowUtils.releaseResources(
                config,
                indexProvider,
                bookInfoProvider,
                dataProvider,
                lineParser,
                viewport,
                pageViewUpdater,
                interceptor,
                pageDecorator,
                pageContainer,
                touchHandler,
                eventHandler,
                eventBus
        );
        // Reports the time since construction as the stay duration, then marks the client
        // released.
        StatisticsReporter.reportDuration("reader_sdk_stay", startTime);
        released = true;
    }

    public boolean isReleased() {
        return released;
    }

    /**
     * Collects parts with chained setters. There are no setters for viewport, event bus or touch
     * handler, so those three always get their defaults.
     */
    public static class Builder {
        private final Context context;
        private ReaderConfig config;
        private IndexProvider indexProvider;
        private AbsPageContainer pageContainer;
        private BookInfoProvider bookInfoProvider;
        private DataProvider dataProvider;
        private LineParser lineParser;
        private ViewportObservable viewport;
        private PageViewUpdateListener pageViewUpdater;
        private Interceptor interceptor;
        private EventBus eventBus;
        private PageDecorator pageDecorator;
        private TouchHandler touchHandler;
        private ReaderEventHandler eventHandler;
        private ReaderDependency dependency;
        private LogPrinter tracker;
        private List<Pager> pagers = new ArrayList<>();
        /**
         * Each Builder makes its own ChapterPageBuilder instance here.
         */
        private List<Pager> basePagers = new ArrayList<>(Collections.<Pager>singletonList(new ChapterPageBuilder()));
        private List<Pager> extraPagers = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setConfig(ReaderConfig config) {
            this.config = config;
            return this;
        }

        public Builder setIndexProvider(IndexProvider indexProvider) {
            this.indexProvider = indexProvider;
            return this;
        }

        public Builder setPageContainer(AbsPageContainer pageContainer) {
            this.pageContainer = pageContainer;
            return this;
        }

        public Builder setBookInfoProvider(BookInfoProvider bookInfoProvider) {
            this.bookInfoProvider = bookInfoProvider;
            return this;
        }

        public Builder setDataProvider(DataProvider dataProvider) {
            this.dataProvider = dataProvider;
            return this;
        }

        public Builder setLineParser(LineParser lineParser) {
            this.lineParser = lineParser;
            return this;
        }

        public Builder setPageViewUpdater(PageViewUpdateListener pageViewUpdater) {
            this.pageViewUpdater = pageViewUpdater;
            return this;
        }


        public Builder setInterceptor(Interceptor interceptor) {
            this.interceptor = interceptor;
            return this;
        }

        /**
         * Each call appends in argument order. build() then reverses the whole list, so the last
         * pager added comes first.
         */
        public Builder addPagers(Pager... pagers) {
            // A null array throws NullPointerException in Collections.addAll, while null elements
            // are added as they are.
            Collections.addAll(extraPagers, pagers);
            return this;
        }

        public Builder setPageDecorator(PageDecorator pageDecorator) {
            this.pageDecorator = pageDecorator;
            return this;
        }

        public Builder setEventHandler(ReaderEventHandler eventHandler) {
            this.eventHandler = eventHandler;
            return this;
        }

        public Builder setDependency(ReaderDependency dependency) {
            this.dependency = dependency;
            return this;
        }

        public Builder setTracker(LogPrinter tracker) {
            this.tracker = tracker;
            return this;
        }

        public ReaderClient build() {
            // Always runs withDefaults first, so a missing required part throws before any
            // ReaderClient is created.
            return new ReaderClient(withDefaults());
        }

        /**
         * Throws RuntimeException for a missing required part, before any default is created. A
         * subclass of ReaderClient is constructed from the builder this returns, as build does.
         */
        public Builder withDefaults() {
            // The checks run in this order, so when several parts are missing the index provider's
            // error is the one thrown.
            if (indexProvider == null) {
                throw new RuntimeException("indexProvider cannot be null");
            }
            if (dataProvider == null) {
                throw new RuntimeException("dataProvider cannot be null");
            }
            if (bookInfoProvider == null) {
                throw new RuntimeException("bookInfoProvider cannot be null");
            }
            if (dependency == null) {
                throw new RuntimeException("ReaderDependency cannot be null.");
            }
            // Defaults are created only for fields that are still null, so parts set earlier are
            // kept.
            if (config == null) {
                config = new DefaultReaderConfig(context);
            }
            if (viewport == null) {
                viewport = new PageRectProvider();
            }
            if (lineParser == null) {
                lineParser = new TextLineParser();
            }
            if (pageViewUpdater == null) {
                pageViewUpdater = new LoadingStatePlugin();
            }
            if (eventBus == null) {
                eventBus = new DefaultEventBus();
            }
            if (interceptor == null) {
                interceptor = new InterceptPlugin();
            }
            if (pageDecorator == null) {
                pageDecorator = new DefaultPageDecorator();
            }
            if (pageContainer == null) {
                pageContainer = new ReaderPageManager();
            }
            // TouchHandler
            if (touchHandler == null) {
                touchHandler = new ReaderBaseListener();
            }
            // Event逻辑
            if (eventHandler == null) {
                eventHandler = new ReaderPluginAdapter();
            }
            // For example, addPagers(a, b) then addPagers(c) gives [c, b, a]. basePagers
            // (ChapterPageBuilder, which stamps each page with its chapter id and page count) go
            // before these.
            Collections.reverse(extraPagers);
            // extraPagers is reversed in place, so each further call of withDefaults flips its
            // order again; pagers is rebuilt from base then extras on every call.
            pagers = new ArrayList<>(basePagers);
            pagers.addAll(extraPagers);
            return this;
        }
    }

}
