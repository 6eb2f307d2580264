package unnamed

object ManagerHolder {
    val manager = SharedManager()
}
