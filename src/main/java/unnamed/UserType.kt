package unnamed

/**
 * UN_KNOW is UserManager's value before any type is resolved.
 */
enum class UserType(private val code: Int) {
    UN_KNOW(0), // 未知
    OLD_USER(1), //老用户
    NEW_USER(2); //新用户
}
