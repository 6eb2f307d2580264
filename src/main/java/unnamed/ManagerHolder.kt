package unnamed

object ManagerHolder {
    private val manager = SharedManager()

    fun getManager() = manager
}
