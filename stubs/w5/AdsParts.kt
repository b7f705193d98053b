// Stand-ins for play-services internals (minified names): the interfaces AppUtils implements (Mac
// provider x90, listener fan-out uv2, callback nr0, extractor output lc2 with its seek map j_2 and
// track output rv2), its lock el, and kd_2, the binder-reply check NativeInfoAdapter calls.
package w5

import android.os.BadParcelableException
import android.os.Parcel
import java.security.NoSuchAlgorithmException
import java.security.Provider
import java.util.concurrent.Semaphore
import javax.crypto.Mac

class el(permits: Int) : Semaphore(permits)

interface x90 {
    @Throws(NoSuchAlgorithmException::class)
    fun b(algorithm: String, provider: Provider?): Mac
}

interface uv2 {
    fun c_5(value: Any?)
}

interface nr0 {
    fun q()
}

interface j_2

/** A track output that drops what it is given. */
class rv2

interface lc2 {
    fun k0()
    fun a(j: j_2)
    fun e(i: Int, i1: Int): rv2
}

object kd_2 {
    /** Refuses a reply parcel that still holds unread data. */
    @JvmStatic
    fun b(parcel: Parcel) {
        val left = parcel.dataAvail()
        if (left > 0) throw BadParcelableException("Parcel data not fully consumed, unread size: $left")
    }
}
