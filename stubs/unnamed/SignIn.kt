// Stand-in for the host app's sign-in (account) service: not the real service. It holds the signed-in user's id in
// memory and nothing else; by default no user is signed in, and only a caller's own signIn/signOut changes that.
// Signing in grants nothing: the VIP state and purchases stay the content server's.
package unnamed

object SignIn {
    /** The signed-in user's id; empty while no user is signed in. */
    @Volatile
    var userId: String = ""
        private set

    fun signIn(userId: String) {
        this.userId = userId
    }

    fun signOut() {
        userId = ""
    }

    fun isSignedIn(): Boolean = userId.isNotEmpty()
}
