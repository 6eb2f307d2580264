/*
 * Fixed-field bundle passed along the paging chain: the reader client, the parsed lines to split
 * into pages, and the chapter as a key/value pair whose key is reported as the chapter id.
 */
package unnamed;

import com.belnevio.reader.lib.model.AbsLine;

import java.util.List;

public class PagingArgs {
    private final ReaderClient readerClient;
    private final List<AbsLine> lineList;
    private final KeyValuePair chapter;

    public PagingArgs(ReaderClient readerClient, List<AbsLine> lineList, KeyValuePair chapter) {
        this.readerClient = readerClient;
        this.lineList = lineList;
        this.chapter = chapter;
    }

    public KeyValuePair getChapter() {
        return chapter;
    }

    public List<AbsLine> getLineList() {
        return lineList;
    }

    public ReaderClient getReaderClient() {
        return readerClient;
    }
}
