/*
 * Provides the chapter index and reading progress for one novel. Subscribing to getLoadTask runs
 * createIndexLoader, which asks NovelDataManager for the novel info and calls setChapterIds to
 * fill indexDataList with placeholder items that hold only chapter ids. It then completes and
 * requests chapter details in batches of 100, passing each result to updateIndexData, which swaps
 * placeholders by position. Lookups by id use chapterIndexById, and lookups by position use
 * chapterIds and indexDataList, which setChapterIds rebuilds together. Progress goes to the
 * KeyValueStore and, when the config is ReaderSettings, also per chapter there; onAttached reads
 * it back.
 */
package unnamed;

import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.novel.data.NovelDataAdapter;
import com.bytedance.novel.data.NovelDataManager;
import com.bytedance.novel.data.NovelSimpleInfo;
import com.bytedance.novel.data.item.NovelChapterInfo;
import com.bytedance.novel.data.item.NovelInfo;
import com.bytedance.novel.data.net.ResultWrapper;
import com.bytedance.novel.data.source.DataSource;
import com.bytedance.novel.data.source.NovelDataSource;
import com.belnevio.reader.lib.model.IndexData;
import com.belnevio.reader.lib.model.PageData;
import com.belnevio.reader.lib.model.ProgressData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONObject;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class NovelIndexProvider extends ItemListHolder {
   private NovelDataManager dataManager;
   /**
    * Maps a chapter id to its position in chapterIds; for a repeated id the later position wins,
    * so its size can be below chapterIds.size().
    */
   private final Map<String, Integer> chapterIndexById = new HashMap<String, Integer>();
   private final List<String> chapterIds = new ArrayList<String>();
   /**
    * Replaced by a new list in setChapterIds, so a list got from getIndexList earlier no longer
    * changes.
    */
   private List<IndexData> indexDataList = new ArrayList<IndexData>();
   protected List<NovelChapterInfo> chapterInfos = new ArrayList<NovelChapterInfo>();
   /**
    * Set by getLoadTask's doOnSubscribe; release disposes it if it is still running.
    */
   protected Disposable loadTask;
   private final ObserverDispatcher<List<IndexData>> indexDataState = new ObserverDispatcher<List<IndexData>>(false);
   /**
    * Chapter id and page index: an empty id and page 0 until a constructor, onAttached or
    * setProgress sets them.
    */
   private ProgressData progress = new ProgressData("", 0);
   private String novelId;
   // one entry per chapter batch request still in flight
   private final Stack<Integer> pendingRequests = new Stack<Integer>();
   private final KeyValueStore store;

   /**
    * Leaves novelId and dataManager unset, so a load task from an instance built only this way
    * fails with "Invalid novel id".
    */
   public NovelIndexProvider(KeyValueStore store) {
      this.store = store;
   }

   /**
    * Uses the shared NovelDataManager and initialises it on first use. The starting progress is
    * the given chapter at page 0 until onAttached restores a stored position.
    */
   public NovelIndexProvider(String novelId, String chapterId, Context context, KeyValueStore store) {
      this(store);
      if (this.dataManager == null) {
         this.dataManager = NovelDataManager.INSTANCE;
      }

      // init runs only while the manager's inited flag is still false.
      if (!this.dataManager.getInited().get()) {
         this.dataManager.init(context);
      }

      this.novelId = novelId;
      this.progress.setId(chapterId);
      this.progress.setPageIndex(0);
   }

   /**
    * The running load is kept, so release can dispose it.
    */
   @Override
   public Completable getLoadTask() {
      // Each subscription builds a fresh loader and overwrites loadTask, so release disposes only
      // the latest one.
      return this.createIndexLoader().doOnSubscribe(new Consumer<Disposable>() {
         @Override
         public void accept(Disposable task) {
            NovelIndexProvider.this.loadTask = task;
         }
      });
   }

   @Override
   public ProgressData getProgress() {
      return this.progress;
   }

   @Override
   protected void onAttached() {
      // The book's last reading position, saved by setProgress, replaces the given chapter.
      String savedId = this.store.getString("current_id", "");
      if (!TextUtils.isEmpty(savedId)) {
         this.progress.setId(savedId);
         this.progress.setPageIndex((int) this.store.getLong("current_id_index_" + savedId, 0L));
      }
      // When the config is ReaderSettings, its per-chapter page index replaces the stored one; it
      // is 0 if none was saved for that chapter.
      if (this.readerClient.getConfig() instanceof ReaderSettings) {
         int pageIndex = ((ReaderSettings)this.readerClient.getConfig()).getChapterPageIndex(this.progress.getId());
         this.progress.setPageIndex(pageIndex);
      }

   }

   @Override
   public void setProgress(ProgressData progress) {
      // These keys match the ones onAttached reads: "current_id", and "current_id_index_" followed
      // by the chapter id.
      this.store.putString("current_id", progress.getId());
      this.store.putLong("current_id_index_" + progress.getId(), progress.getPageIndex());
      // The current page is passed to the book's data source below.
      PageData pageData = this.readerClient.getPageContainer().getCurrentPage();
      if (this.readerClient.getConfig() instanceof ReaderSettings) {
         ((ReaderSettings)this.readerClient.getConfig()).setChapterPageIndex(progress.getId(), progress.getPageIndex());
      }

      this.progress = progress;
      // The data source key from the init parameters selects the book's DataSource; with none
      // registered, only the local saves happen.
      String bookId = ((ReaderClientWrapper)this.readerClient).getReaderInitPara().getDataSourceKey();
      DataSource dataSource = NovelDataSource.INSTANCE.getDataSource(bookId);
      if (dataSource != null) {
         dataSource.onProgress(progress.getId(), pageData);
      }

   }

   @Override
   public String getChapterId(int index) {
      // Out of range, including -1, gives an empty string instead of an exception.
      return index >= 0 && index < this.chapterIds.size() ? this.chapterIds.get(index) : "";
   }

   @Override
   public String getNextChapterId(String chapterId) {
      if (TextUtils.isEmpty(chapterId)) {
         return "";
      } else {
         Integer index = this.chapterIndexById.get(chapterId);
         // With ids [a, b, c], the next of "c" is index 3, which is out of range, so it returns
         // ""; an unknown id also gives "".
         return index == null ? "" : this.chapterIdAt(this.chapterIds, index + 1);
      }
   }

   @Override
   public void setCurrentIndex(int index) {
   }

   @Override
   public String getPreviousId(String chapterId) {
      if (TextUtils.isEmpty(chapterId)) {
         return "";
      } else {
         Integer index = this.chapterIndexById.get(chapterId);
         // The previous of the first chapter is index -1, which gives "".
         return index == null ? "" : this.chapterIdAt(this.chapterIds, index - 1);
      }
   }

   @Override
   public int getChapterIndex(String chapterId) {
      if (TextUtils.isEmpty(chapterId)) {
         return -1;
      } else {
         Integer index = this.chapterIndexById.get(chapterId);
         return index == null ? -1 : index;
      }
   }

   @Override
   public int getChapterCount() {
      // Counts distinct ids from the map, not the length of chapterIds.
      return this.chapterIndexById.size();
   }

   @Override
   public IndexData getIndexData(int index) {
      return this.itemAt(this.getIndexList(), index);
   }

   @Override
   public IndexData getIndexDataByName(String chapterId) {
      int index = this.getChapterIndex(chapterId);
      // An unknown id gives -1, which itemAt turns into null.
      return this.getIndexData(index);
   }

   @Override
   public List<IndexData> getIndexList() {
      return this.indexDataList;
   }

   private String chapterIdAt(List<String> list, int index) {
      if (list == null) {
         return "";
      } else {
         String chapterId;
         if (index >= 0 && index < list.size()) {
            chapterId = list.get(index);
         } else {
            chapterId = null;
         }

         if (chapterId == null) {
            chapterId = "";
         }

         return chapterId;
      }
   }

   private <T> T itemAt(List<T> list, int index) {
      if (list == null) {
         return null;
      } else {
         return index >= 0 && index < list.size() ? list.get(index) : null;
      }
   }

   @Override
   public void removeListener(Listener listener) {
      this.dataHolder.removeListener(listener);
   }

   @Override
   public void release() {
      super.release();
      this.indexDataState.release();
      this.dataManager = null;
      // Nulling dataManager first also stops a novel-info result that arrives later from
      // requesting any batches.
      Disposable task = this.loadTask;
      if (task != null && !task.isDisposed()) {
         this.loadTask.dispose();
      }

   }

   /**
    * Synchronized with setChapterIds, so a batch result and a rebuild do not interleave. Each
    * non-null item goes to the position of its id in chapterIds, found by indexOf on a copy, so
    * the first occurrence wins; ids not in the list are ignored. For example, with ids [a, b, c],
    * data for c replaces indexDataList[2] and leaves a and b as placeholders. setItems then passes
    * on the whole list.
    */
   public synchronized void updateIndexData(List<IndexData> datas) {
      if (datas != null) {
         List<String> ids = new ArrayList<String>(this.chapterIds);

         for(int i = 0, size = datas.size(); i < size; ++i) {
            IndexData data = datas.get(i);
            if (data != null) {
               int position = ids.indexOf(data.getId());
               if (position >= 0) {
                  this.indexDataList.set(position, data);
                  this.chapterIndexById.put(data.getId(), position);
               }
            }
         }

         this.setItems(this.indexDataList);
      }

   }

   /**
    * Null is ignored. Otherwise every structure is cleared and rebuilt, and each id gets a
    * NovelChapterItem at its list index that wraps a NovelChapterInfo holding only its item id.
    * chapterInfos is cleared but not refilled here.
    */
   public synchronized void setChapterIds(List<String> chapterIds) {
      if (chapterIds != null) {
         this.indexDataList.clear();
         this.chapterIds.clear();
         this.chapterIndexById.clear();
         this.chapterInfos.clear();
         this.chapterIds.addAll(chapterIds);
         this.indexDataList = new ArrayList<IndexData>(chapterIds.size());

         for(int i = 0; i < chapterIds.size(); ++i) {
            String chapterId = chapterIds.get(i);
            NovelChapterInfo chapterInfo = new NovelChapterInfo();
            chapterInfo.setItemId(chapterId);
            NovelChapterItem item = new NovelChapterItem(chapterInfo);
            this.indexDataList.add(i, item);
            // For a repeated id, put overwrites the entry, so the map keeps its last index.
            this.chapterIndexById.put(chapterId, i);
         }

         this.setItems(this.indexDataList);
      }

   }

   private Completable createIndexLoader() {
      return Completable.create(new CompletableOnSubscribe() {
         @Override
         public void subscribe(final CompletableEmitter emitter) {
            // A missing novel id goes through emitter.onError. Missing data goes through
            // emitter.tryOnError.
            if (!TextUtils.isEmpty(NovelIndexProvider.this.novelId)) {
               // Tracking values come from the init parameters' JSON; optString gives "" for each
               // absent key.
               JSONObject extras = ((ReaderClientWrapper)NovelIndexProvider.this.readerClient).getReaderInitPara().getInitParaObject();
               String enterFrom = extras.optString("enter_from", "");
               String parentEnterFrom = extras.optString("parent_enterfrom", "");
               String extra = extras.optString("extra", "");
               LiveData novelInfoData = NovelIndexProvider.this.dataManager.getNovelInfoById(NovelIndexProvider.this.novelId, ((ReaderClientWrapper)NovelIndexProvider.this.readerClient).getReaderInitPara().getDataSourceKey(), enterFrom, parentEnterFrom, extra);
               // Observing with the reader's lifecycle owner means results are delivered only
               // while that owner is active.
               novelInfoData.observe(((ReaderClientWrapper)NovelIndexProvider.this.readerClient).getLifecycleOwner(), new ResultObserver() {
                  @Override
                  public void onChanged(Object o) {
                     onResult((ResultWrapper) o);
                  }

                  public void onResult(ResultWrapper<NovelInfo> result) {
                     // A failed or null result ends the load with IndexException through
                     // tryOnError.
                     if (result != null && result.getSucceed()) {
                        final NovelInfo novelInfo = result.getData();
                        if (novelInfo != null) {
                           // The other book details are filled in by the setters below.
                           NovelSimpleInfo simpleInfo = new NovelSimpleInfo(novelInfo.getBookId(), "", "", "0", "0", false);
                           if (TextUtils.isEmpty(novelInfo.getBookId())) {
                              SdkLogger.INSTANCE.logDebug("NovelSdk.DefaultReaderIndexProvider", "[onChanged] book id empty");
                           }

                           simpleInfo.setBookName(novelInfo.getBookName());
                           simpleInfo.setAuthorName(novelInfo.getAuthor());
                           simpleInfo.setIconUrl(novelInfo.getThumbUrl());
                           simpleInfo.setInShelf(novelInfo.getInBookShelf());
                           simpleInfo.setPraise(novelInfo.getMIsPraiseBook());
                           simpleInfo.setHasTone(novelInfo.getHasTone());
                           simpleInfo.setNovelInfo(novelInfo);
                           // The book counts as completed when its creation status is "0".
                           simpleInfo.setBookCompleted("0".equals(novelInfo.getCreationStatus()));
                           NovelDataManager.INSTANCE.setCurrentNovelInfo(novelInfo);
                           NovelIndexProvider.this.readerClient.getBookInfoProvider().setBookData(simpleInfo);
                           final ArrayList<String> chapterList = novelInfo.getChapterList();
                           // Ids are installed before any batch request, so updateIndexData can
                           // find the position of each returned chapter.
                           NovelIndexProvider.this.setChapterIds(chapterList);
                           final int chapterCount = chapterList == null ? 0 : chapterList.size();
                           // For example, 250 chapters give 2.5, which is rounded up below to 3
                           // batches.
                           float batchRatio = chapterCount / 100.0F;
                           // Pending requests restart at one entry, for the first batch.
                           synchronized(NovelIndexProvider.this.pendingRequests) {
                              NovelIndexProvider.this.pendingRequests.clear();
                              NovelIndexProvider.this.pendingRequests.push(1);
                           }

                           // The load completes once the chapter ids are set, before any chapter
                           // details arrive; the emitter ignores the later onComplete calls.
                           if (!emitter.isDisposed()) {
                              emitter.onComplete();
                           }

                           // dataManager is null after release, so a result that arrives later
                           // requests no batches.
                           if (NovelIndexProvider.this.dataManager != null && novelInfo != null && novelInfo.getChapterList() != null) {
                              // Chapter infos are asked for by the novel's id, in batches of 100.
                              // With fewer than 100 chapters the first batch is the whole list.
                              // With zero chapters it requests an empty list.
                              int firstBatchSize = Math.min(100, chapterCount);

                              try {
                                 if (firstBatchSize <= novelInfo.getChapterList().size()) {
                                    // first batch: up to 100 chapters, asked for with the book id
                                    final LiveData firstBatch = NovelIndexProvider.this.dataManager.getNovelChapterInfoByIds(new ArrayList<String>(novelInfo.getChapterList().subList(0, Math.min(100, chapterCount))), NovelIndexProvider.this.novelId);
                                    firstBatch.observe(((ReaderClientWrapper)NovelIndexProvider.this.readerClient).getLifecycleOwner(), new ResultObserver() {
                                       @Override
                                       public void onChanged(Object o) {
                                          onResult((ResultWrapper) o);
                                       }

                                       public void onResult(ResultWrapper<List<NovelChapterInfo>> chapterResult) {
                                          // A failed first batch keeps its pending entry and its
                                          // observer, so a later success on the same LiveData is
                                          // still handled.
                                          if (chapterResult != null && chapterResult.getSucceed()) {
                                             NovelIndexProvider.this.updateIndexData(NovelDataAdapter.INSTANCE.novelChapterListToIndexData(chapterResult.getData()));
                                             synchronized(NovelIndexProvider.this.pendingRequests) {
                                                if (!NovelIndexProvider.this.pendingRequests.empty()) {
                                                   NovelIndexProvider.this.pendingRequests.pop();
                                                }
                                             }

                                             if (!emitter.isDisposed()) {
                                                emitter.onComplete();
                                             }

                                             firstBatch.removeObserver(this);
                                          }

                                       }
                                    });
                                    // Batch 0 was requested above; for 250 chapters, the loop asks
                                    // for chapters 100 to 200 and 200 to 250.
                                    int batches = (int)Math.ceil(batchRatio);
                                    // With 100 or fewer chapters there is only one batch, so this
                                    // branch only logs.
                                    if (batches > 1 && batches < chapterCount) {
                                       // remaining chapters are requested in batches of 100
                                       for(int batch = 1; batch < batches; ++batch) {
                                          final int start = batch * 100;
                                          final int end = Math.min(start + 100, chapterCount);
                                          // A start beyond the list ends the loop and returns
                                          // without requesting the rest.
                                          if (start <= end && start < chapterCount) {
                                             synchronized(NovelIndexProvider.this.pendingRequests) {
                                                // The entry is pushed before the request, so the
                                                // pending count covers it until its result arrives.
                                                NovelIndexProvider.this.pendingRequests.push(1);
                                             }

                                             SdkLogger.INSTANCE.logWarning("NovelSdk.DefaultReaderIndexProvider", "[requestIndexData] Request " + start + " to " + end);
                                             final LiveData batchData = NovelIndexProvider.this.dataManager.getNovelChapterInfoByIds(new ArrayList<String>(novelInfo.getChapterList().subList(start, end)), NovelIndexProvider.this.novelId);
                                             batchData.observe(((ReaderClientWrapper)NovelIndexProvider.this.readerClient).getLifecycleOwner(), new ResultObserver() {
                                                @Override
                                                public void onChanged(Object o) {
                                                   onResult((ResultWrapper) o);
                                                }

                                                public void onResult(ResultWrapper<List<NovelChapterInfo>> chapterResult) {
                                                   if (chapterResult != null && chapterResult.getSucceed()) {
                                                      SdkLogger.INSTANCE.logWarning("NovelSdk.DefaultReaderIndexProvider", "[requestIndexData] Get " + start + " to " + end);
                                                      NovelIndexProvider.this.updateIndexData(NovelDataAdapter.INSTANCE.novelChapterListToIndexData(chapterResult.getData()));
                                                   }

                                                   // Unlike the first batch, an entry is popped and the
                                                   // observer removed after any result, failed or not.
                                                   synchronized(NovelIndexProvider.this.pendingRequests) {
                                                      if (!NovelIndexProvider.this.pendingRequests.empty()) {
                                                         NovelIndexProvider.this.pendingRequests.pop();
                                                      }

                                                      if (!emitter.isDisposed()) {
                                                         emitter.onComplete();
                                                      }
                                                   }

                                                   batchData.removeObserver(this);
                                                }
                                             });
                                          } else {
                                             SdkLogger.INSTANCE.logDebug("NovelSdk.DefaultReaderIndexProvider", "startIndex invalid " + start + " # " + end);
                                             return;
                                          }
                                       }
                                    } else {
                                       SdkLogger.INSTANCE.logDebug("NovelSdk.DefaultReaderIndexProvider", "Index invalid " + batches + " # " + chapterCount);
                                    }
                                 }
                              } catch (Throwable e) {
                                 if (emitter != null) {
                                    emitter.tryOnError(new IndexException("No index data"));
                                 }

                                 SdkLogger.INSTANCE.logDebug("NovelSdk.DefaultReaderIndexProvider", "Index invalid  # " + e.getMessage());
                              }
                           }
                        }
                     } else {
                        emitter.tryOnError(new IndexException("No index data"));
                     }
                  }
               });
            } else {
               // Uses onError, which, unlike tryOnError, sends the error to the global RxJava
               // error handler if the subscriber is already gone.
               emitter.onError(new Throwable("Invalid novel id"));
            }
         }
      });
   }
}
