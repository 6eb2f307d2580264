/*
 * Loads one chapter for the reader and turns its text into display entries. provideData fetches
 * the chapter detail from the data source whose key comes from the reader's init parameters, then
 * parseChapter builds a title entry followed by one entry per parsed piece, cleaning each piece
 * and counting its characters. checkWordSum compares that count with the word number the service
 * sent and logs a result code, and the parse time goes out as an event. The result pairs these
 * entries with a ChapterPayload holding the chapter id and detail.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;

import com.bytedance.novel.data.NovelDataManager;
import com.bytedance.novel.data.item.NovelChapterDetailInfo;
import com.bytedance.novel.data.source.DataCallback;
import com.bytedance.novel.data.source.DataResponse;
import com.bytedance.novel.data.source.NovelDataSource;
import com.bytedance.novel.data.source.NovelRequest;
import com.bytedance.novel.data.source.RequestType;
import com.belnevio.reader.lib.model.DataProviderArgs;
import com.belnevio.reader.lib.model.DataRawResult;
import com.belnevio.reader.lib.model.RawTextData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultDataProvider extends ReaderPlugin implements DataProvider {

    private NovelDataManager dataManager;

    /**
     * May stay null; then keyword search is off in parseChapter.
     */
    private ReaderInitPara readerSettings;

    public DefaultDataProvider() {
    }

    public void setReaderSettings(ReaderInitPara readerSettings) {
        this.readerSettings = readerSettings;
    }

    /**
     * Initialises the shared data manager only while its inited flag is still false.
     */
    public DefaultDataProvider(String bookId, Context context) {
        this.dataManager = NovelDataManager.INSTANCE;
        if (!this.dataManager.getInited().get()) {
            this.dataManager.init(context);
        }
    }

    @Override
    public DataRawResult provideData(DataProviderArgs args) throws JSONException {
        // The reader client must be a ReaderClientWrapper, or this cast throws. Only the value
        // that request returns is used; the callback passed here does nothing.
        NovelChapterDetailInfo detailInfo = (NovelChapterDetailInfo) NovelDataSource.INSTANCE.getDataSource(((ReaderClientWrapper) args.getReaderClient()).getReaderInitPara().getDataSourceKey()).request(new NovelRequest(args.getId(), RequestType.CHAPTER_DETAIL, 0, new ArrayList(), new HashMap()), new DataCallback() {
            @Override
            public void onDataResponse(DataResponse data) {
            }
        });
        // The request can return null; then the load fails, and the page shows the error view.
        if (detailInfo != null) {
            SdkLogger.INSTANCE.logWarning("NovelSdk.DefaultReaderDataProvider", "fetchRawData result: " + detailInfo.getTitle() + " " + detailInfo.getContent().length());
        } else {
            throw new IllegalStateException("no chapter detail, chapterId = " + args.getId());
        }
        // The payload's key is the requested id, not the detail's item id.
        return new DataRawResult(new ChapterPayload(args.getId(), detailInfo), parseChapter(args.getReaderClient(), detailInfo));
    }

    private List<RawTextData> parseChapter(ReaderClient readerClient, NovelChapterDetailInfo content) throws JSONException {
        String content2 = content.getContent();
        // Empty or null content yields an empty list with no title entry, no word check and no
        // cost event.
        if (TextUtils.isEmpty(content2)) {
            return new ArrayList();
        }
        // Keyword search stays on only when settings exist, their keyword index is -1 and their
        // chapter id equals this chapter's item id; e.g. settings for chapter "c2" turn it off
        // while parsing "c3".
        boolean searchKeyWord = true;
        if (this.readerSettings == null || this.readerSettings.getKeyWordIndex() != -1 || TextUtils.isEmpty(this.readerSettings.getChapterId()) || !this.readerSettings.getChapterId().equals(content.getItemId())) {
            searchKeyWord = false;
        }
        long startTime = SystemClock.elapsedRealtime();
        ContentParser contentParser = new ContentParser();
        ArrayList arrayList = new ArrayList();
        readerClient.getIndexProvider().prepareChapter(content.getItemId());
        // The title entry is added before parsing, so it is returned even if parsing throws.
        arrayList.add(new RawTextData(content.getTitle(), 1));

        try {
            List<String> parse = contentParser.parse(content2, this.readerClient);
            if (this.readerSettings != null) {
                this.readerSettings.getKeyWord();
            }
            StringBuilder sb = new StringBuilder();
            sb.append(content.getTitle());
            Iterator<String> it = parse.iterator();
            int charLength = 0;
            int i = 0;
            while (it.hasNext()) {
                String next = it.next();
                try {
                    // If fromHtml throws, the raw piece is kept and only a debug line is logged.
                    next = Html.fromHtml(next).toString();
                } catch (Throwable th) {
                    SdkLogger.INSTANCE.logDebug("NovelSdk.DefaultReaderDataProvider", "[parseDataV2] " + th.getMessage());
                }
                String trim = next.replace("\\n", "").trim().replaceAll("\u3000", "");
                // Piece indexes start at 0 and do not count the title entry.
                arrayList.add(new RawTextData(i, "" + trim, 2));
                if (searchKeyWord) {
                    sb.append("");
                    sb.append(trim);
                }
                // charLength sums the cleaned lengths, the value checkWordSum compares with the
                // service's count.
                charLength += trim.length();
                i++;
            }
            checkWordSum(charLength, content);
        } catch (Exception e) {
            // Any parse exception is logged with code 1004, and the entries added before it are
            // still returned.
            e.printStackTrace();
            String itemId = content.getItemId();
            String bookId = this.readerClient.getBookInfoProvider().getBookData().getBookId();
            NovelLogger novelLogger = NovelLogger.instance;
            novelLogger.logError("novel_sdk_parse_chapter_result", 1004, "book:" + bookId + " chapter:" + itemId + " parse error:" + e);
        }
        // Cost is measured and reported whether or not parsing succeeded.
        long cost = SystemClock.elapsedRealtime() - startTime;
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("cost", cost);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        EventReporter.INSTANCE.reportEventFor(readerClient, "novel_sdk_parse_chapter_cost", new JSONObject(), jSONObject);
        return arrayList;
    }

    /**
     * Logs exactly one result code through logError, success included: 1001 for a missing word
     * count, 1002 when the parsed count is more than 20 off, 1003 for a count that is not an
     * integer, otherwise 0. E.g. parsed 1985 against "2000" is 15 off, so 0 is logged.
     */
    private void checkWordSum(int i, NovelChapterDetailInfo novelChapterDetailInfo) throws JSONException {
        String itemId = novelChapterDetailInfo.getItemId();
        String bookId = this.readerClient.getBookInfoProvider().getBookData().getBookId();
        String wordNumber = novelChapterDetailInfo.getNovelData().getWordNumber();
        if (TextUtils.isEmpty(wordNumber)) {
            NovelLogger novelLogger = NovelLogger.instance;
            novelLogger.logError("novel_sdk_parse_chapter_result", 1001, "book:" + bookId + " chapter:" + itemId + " service return null chapter word");
            return;
        }

        try {
            // Integer.valueOf rejects values such as "2,000" or "2000.5", which end in the 1003
            // branch.
            if (Math.abs(i - Integer.valueOf(wordNumber).intValue()) > 20) {
                NovelLogger novelLogger2 = NovelLogger.instance;
                novelLogger2.logError("novel_sdk_parse_chapter_result", 1002, "word sum is not fit bookid:" + bookId + " chapter:" + itemId);
                return;
            }
            NovelLogger.instance.logError("novel_sdk_parse_chapter_result", 0, "parse success");
        } catch (NumberFormatException e) {
            SdkLogger.INSTANCE.logDebug("NovelSdk.DefaultReaderDataProvider", "checkWordSum error:" + e);
            NovelLogger novelLogger3 = NovelLogger.instance;
            novelLogger3.logError("novel_sdk_parse_chapter_result", 1003, "book:" + bookId + " chapter:" + itemId + " word is not number:" + wordNumber);
        }
    }

    /**
     * Pairs the requested chapter id, used as key, with the chapter title as value, and keeps the
     * full detail for getDetailInfo.
     */
    public static class ChapterPayload implements ChapterInfo {
        private NovelChapterDetailInfo detailInfo;
        private String chapterId;

        public ChapterPayload(String chapterId, NovelChapterDetailInfo novelChapterDetailInfo) {
            this.chapterId = chapterId;
            this.detailInfo = novelChapterDetailInfo;
        }

        @Override
        public String getKey() {
            return this.chapterId;
        }

        @Override
        public String getValue() {
            return this.detailInfo.getTitle();
        }

        public NovelChapterDetailInfo getDetailInfo() {
            return this.detailInfo;
        }
    }

}
