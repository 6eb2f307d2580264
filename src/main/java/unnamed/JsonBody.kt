package unnamed

/**
 * Marks a method whose body argument (BodyParam) is sent as JSON.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class JsonBody
