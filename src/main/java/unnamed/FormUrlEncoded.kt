/*
 * Runtime-retained marker annotation with no members, for functions only.
 */
package unnamed

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class FormUrlEncoded
