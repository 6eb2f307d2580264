/*
 * Builds the rows of the reader's chapter catalog list. Each row reuses the recycled view or
 * inflates the item layout. It then fills the title from the chapter info and picks the lock and
 * remark visibility from the pay type and purchase status. Chapter info comes from the storage
 * cache first and falls back to the item's own. The attached CatalogDrawer then restyles each
 * row's colours, and refreshCatalog asks it to restyle the visible rows.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.novel.data.NeedPlay
import com.bytedance.novel.data.PurchaseStatus
import com.bytedance.novel.data.item.NovelChapterInfo
import com.bytedance.novel.data.storage.NovelChapterInfoStorage
import com.bytedance.novel.data.storage.getStorageImpl
import com.belnevio.reader.lib.model.IndexData
import com.quickapp.zuikan.R

class CatalogAdapter (
    private val indexProvider: IndexProvider<in IndexData>,
    private val readerConfig: ReaderConfig
) : IndexDataAdapter<NovelChapterItem>() {

    /**
     * Null until setCatalogView is called; until then rows are left unstyled and refreshCatalog
     * does nothing.
     */
    private var catalogView: CatalogDrawer? = null

   fun setCatalogView(view: CatalogDrawer) {
       this.catalogView = view
   }

    override fun setItems(items: List<NovelChapterItem>, refresh: Boolean) {
        super.setItems(items, refresh)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View = convertView ?: run {
            val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            inflater.inflate(
                R.layout.novel_reader_catalog_item,
                parent,
                false
            )
        }

        val titleView = view.findViewById<TextView>(R.id.novel_reader_catalog_item_title)
        val remarkView = view.findViewById<TextView>(R.id.novel_reader_catalog_item_remark)
        val freeLockView = view.findViewById<ImageView>(R.id.novel_reader_catalog_item_lock)

        val item = getItemAt(position)
        val info = getChapterInfo(item)
        titleView.text = info.title
        // Free and undefined hide both the lock and the remark. Limited-free shows only the remark
        // text. Paid shows only the lock, and only while the chapter is not purchased. A value
        // matching none of these leaves whatever visibility the recycled view already had.
        val freeType = info.needPay
        if(freeType == NeedPlay.FREE.value) {
            freeLockView.visibility = View.GONE
            remarkView.visibility = View.GONE
        } else if (freeType == NeedPlay.UNDEFINE.value) {
            freeLockView.visibility = View.GONE
            remarkView.visibility = View.GONE
        }else if (freeType == NeedPlay.LIMIT_FREE.value) {
            freeLockView.visibility = View.GONE
            remarkView.visibility = View.VISIBLE
            remarkView.text = "限免"
        }else if (freeType == NeedPlay.PAY.value) {
            val purchaseStatus = info.purchaseStatus
            if (purchaseStatus == PurchaseStatus.NOT_PAID.value) {
                // 当前无权限
                freeLockView.visibility = View.VISIBLE
                remarkView.visibility = View.GONE
            } else {
                // 已购买
                freeLockView.visibility = View.GONE
                remarkView.visibility = View.GONE
            }
        }

        // Styling must run after visibility is set, because CatalogDrawer.styleItem dims the text
        // when the lock icon is visible.
        catalogView?.styleItem(view as ViewGroup, item.id)

        return view
    }

    /**
     * A cached entry from storage wins over the item's own chapterInfo.
     */
    fun getChapterInfo(item: NovelChapterItem): NovelChapterInfo {
        val storage = getStorageImpl(NovelChapterInfoStorage::class.java)
        return storage.getCache(item.id) ?: item.chapterInfo
    }

    fun refreshCatalog() {
        catalogView?.refreshItems()
    }
}
