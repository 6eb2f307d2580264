/*
 * Fills in page metadata after the rest of the paging chain has built the pages. Every page gets
 * the chapter key, the total page count and a title: page index 0 gets the book name, and every
 * other page gets the chapter value.
 */
package unnamed;

import com.belnevio.reader.lib.model.PageData;

public class ChapterPageBuilder implements Pager {

    @Override
    public PagingResult process(Pager.Chain chain) {
        PagingArgs args = chain.getArgs();
        // The chain runs first, so this step only changes pages that later steps produced and
        // never creates pages itself.
        PagingResult result = chain.proceed(args);
        BookInfoProvider bookInfoProvider = args.getReaderClient().getBookInfoProvider();

        int count = result.getPageList().size();
        for(PageData page : result.getPageList()){
            page.setChapterId(args.getChapter().getKey());
            page.setCount(count);
            if (page.getIndex() == 0){
                page.setName(bookInfoProvider.getBookData().getBookName());
            }else {
                page.setName(args.getChapter().getValue());
            }
        }

        return result;
    }
}
