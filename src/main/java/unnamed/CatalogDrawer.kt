/*
 * Colours the catalog drawer's header and chapter rows for the current reader theme. On
 * construction it hides the list's scroll bars, gives the header click area a no-op listener,
 * binds a CatalogPresenter and applies the current theme index. Each theme change recolours the
 * header and restyles the rows currently on screen. CatalogAdapter also calls styleItem for each
 * row as it builds it.
 */
package unnamed

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bytedance.novel.data.NovelDataManager
import com.bytedance.novel.reader.view.catalog.CatalogPresenter
import com.quickapp.zuikan.R
import com.belnevio.reader.lib.model.IndexData

class CatalogDrawer(
    activity: Activity?,
    titleView: ViewGroup,
    private val listView: ListView,
    readerClient: ReaderClient
) : AbsReaderDelegate(activity, readerClient) {
    private var topContainer = titleView.findViewById<LinearLayout>(R.id.drawer_content_top)
    private var bookNameView = titleView.findViewById<TextView>(R.id.book_name)
    private var bookAuthorView = titleView.findViewById<TextView>(R.id.book_author)
    private var titleContainer =
        titleView.findViewById<RelativeLayout>(R.id.drawer_title_container)
    private var clickArea = titleView.findViewById<RelativeLayout>(R.id.drawer_click_area)

    init {
        listView.isHorizontalScrollBarEnabled = false
        listView.isVerticalScrollBarEnabled = false

        // Setting a listener makes the area clickable, so taps on it are consumed without any
        // action.
        clickArea.setOnClickListener(CatalogEmptyClickListener)

        val presenter = CatalogPresenter(this)
        bindPresenter(presenter)

        val index = themeIndex
        updateThemeIndex(index)
    }

    override fun updateThemeIndex(index: Int) {
        super.updateThemeIndex(index)
        topContainer.setBackgroundColor(getColor(3))
        bookNameView.setTextColor(getColor(1))
        bookAuthorView.setTextColor(getColor(1, 0.4f))
        refreshItems()
    }

    /**
     * Colour order matters here. Title and remark first get their normal colours, then are dimmed
     * to 40% alpha when the lock icon is visible. Last, the row of the current chapter gets colour
     * 2 on its title, which overrides the dimming.
     */
    fun styleItem(itemContainer: ViewGroup, itemId: String? = "") {
        itemContainer.run {
            findViewById<View>(R.id.catalog_item_divider).setBackgroundColor(getColor(1, 0.08f))
            findViewById<RelativeLayout>(R.id.reader_drawer_header).setBackgroundColor(getColor(4))
            findViewById<TextView>(R.id.novel_reader_catalog_item_title).run {
                if (themeIndex == 5) {
                    setTextColor(getColor(1))
                } else {
                    setTextColor(getColor(1))
                }
            }
            findViewById<TextView>(R.id.novel_reader_catalog_item_remark).run {
                setTextColor(getColor(2))
            }
            val lockIcon = findViewById<ImageView>(R.id.novel_reader_catalog_item_lock)
            if (lockIcon.visibility == View.VISIBLE) {
                findViewById<TextView>(R.id.novel_reader_catalog_item_title).run {
                    setTextColor(getColor(1, 0.4f))
                }
                findViewById<TextView>(R.id.novel_reader_catalog_item_remark).run {
                    setTextColor(getColor(1, 0.4f))
                }
            }

            // Compares ids as nullable strings, so a null id matches only a null current id.
            if (itemId.equals(NovelDataManager.currentChapterItemId)) {
                findViewById<TextView>(R.id.novel_reader_catalog_item_title).run {
                    setTextColor(getColor(2))
                }
            }
        }
    }

    fun refreshItems() {
        listView.run {
            // Only attached children exist, and child i shows adapter position
            // firstVisiblePosition + i. For example, child 2 with first visible position 10 is
            // item 12, whose id decides the current-chapter highlight.
            for (index in 0 until childCount) {
                val itemView = getChildAt(index)
                if (itemView is ViewGroup) {
                    styleItem(itemView, (getItemAtPosition(firstVisiblePosition + index) as? IndexData)?.id)
                }
            }
        }
    }

    override fun release() {
        super.release()
    }

}
