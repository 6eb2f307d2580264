/*
 * Runtime-retained value-parameter annotation that carries a single string name.
 */
package unnamed

@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class HeaderParam(
    val value: String
)
