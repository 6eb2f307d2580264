/*
 * Runtime-retained marker annotation that can be placed only on value parameters.
 */
package unnamed

@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class BodyParam
