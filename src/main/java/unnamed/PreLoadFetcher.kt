/*
 * Contract that passes a PreLoadItem's possibly null NetworkResponse to onInject.
 */
package unnamed

interface PreLoadFetcher {

    fun fetchResult(item: PreLoadItem, onInject: (NetworkResponse?) -> Unit): Boolean

}
