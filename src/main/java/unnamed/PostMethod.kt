/*
 * Runtime-retained function annotation that holds one string, empty by default.
 */
package unnamed

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class PostMethod(
    val value: String = ""
)
