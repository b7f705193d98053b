// Stand-in for the crash report JSON reader's object parser (minified name).
package n8

import android.util.JsonReader
import java.io.IOException

class b_2 {
    interface a_2 {
        @Throws(IOException::class)
        fun a(reader: JsonReader): Any?
    }
}
