/*
 * A page with exactly one line; BookCoverInterceptor uses it for the cover page it puts in front
 * of the first chapter.
 */
package unnamed

import com.belnevio.reader.lib.model.AbsLine
import com.belnevio.reader.lib.model.PageData

import java.util.Collections

class BookCoverPageData(chapterId: String, index: Int, chapterName: String, line: AbsLine) :
        PageData(chapterId, index, chapterName, Collections.singletonList(line))
