/*
 * A presenter whose destroy does nothing; subclasses override it.
 */
package com.bytedance.novel.view

/**
 * Presenter bound to a reader view part; destroy is called when its host is released.
 */
open class BasePresenter {
    open fun destroy() {
    }
}
