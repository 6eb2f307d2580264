package unnamed

/**
 * Runtime retention keeps the alias readable through reflection.
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class QueryParam(
    val value: String
)
