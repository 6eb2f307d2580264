/*
 * Numeric result codes; TokenGenerator decrypts only when a status equals NORMAL's 1.
 */
package unnamed

enum class ResultCode(val code: Int) {
    NO(0), NORMAL(1), CLIENT_FAILED(2), SERVER_FAILED(3), PARA_FAILED(4)
}
