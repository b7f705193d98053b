// Stand-in for the crash report's binary image (minified name): a loaded library's base address,
// size, name and uuid, with its builder a_2 (fields a, b, c, d; a() builds).
package m8

data class n_2(val baseAddress: Long, val size: Long, val name: String?, val uuid: String?) {
    class a_2 {
        @JvmField var a = 0L
        @JvmField var b = 0L
        @JvmField var c: String? = null
        @JvmField var d: String? = null

        /**
         * Builds even when fields are left unset, whereas the real report's builder throws for
         * missing required ones such as name.
         */
        fun a(): Any = n_2(a, b, c, d)
    }
}
