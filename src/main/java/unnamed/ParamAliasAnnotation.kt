package unnamed

/**
 * Runtime retention keeps the alias readable through reflection.
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class ParamAliasAnnotation(
    val value: String
)
