/*
 * Keeps a nullable reference to the catalog drawer and clears it in destroy.
 */
package com.bytedance.novel.reader.view.catalog

import com.bytedance.novel.view.BasePresenter
import unnamed.CatalogDrawer

/**
 * Presenter of the catalog drawer; it drops the drawer when destroyed.
 */
class CatalogPresenter(private var drawer: CatalogDrawer?) : BasePresenter() {
    override fun destroy() {
        drawer = null
    }
}
