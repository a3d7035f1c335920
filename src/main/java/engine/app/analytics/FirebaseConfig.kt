package engine.app.analytics

class FirebaseConfig {
    companion object {

        /**  Firebase event name prefix, all events will be prefixed with this */
        private val prefix: String = "AN_FIREBASE"

        /** Use this as prefix when you are logging Firebase event */
        fun getPrefix(): String {
            return prefix
        }
    }
}
