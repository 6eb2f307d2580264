/*
 * Base for managers owned by a reader client. attachClient stores the client before calling init,
 * so init may use it; onDestroy marks the manager destroyed.
 */
package unnamed

abstract class BaseManager {

    lateinit var client: ReaderClientWrapper

    protected var isDestroy: Boolean = false

    fun attachClient(client: ReaderClientWrapper) {
        this.client = client
        init()
    }

    abstract fun init();

    open fun onDestroy() {
        isDestroy = true
    }

    fun <T : BaseManager> getManager(cls: Class<T>) : T {
        return this.client.getManager(cls)
    }

}
