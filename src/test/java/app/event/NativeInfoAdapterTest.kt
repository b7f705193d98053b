/*
 * Checks NativeInfoAdapter against fixed inputs: JSON objects read through a JsonReader, small
 * code and string helpers, and binder reads from Parcels. Every expectation is an equality, an
 * identity or an exception type, so a change to any mapping shows up as a plain assertion failure.
 */
package app.event

import android.os.BadParcelableException
import android.os.Parcel
import android.util.JsonReader
import com.google.android.gms.dynamic.ObjectWrapper
import java.io.StringReader
import m8.n_2
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NativeInfoAdapterTest {
    private fun parse(json: String) = NativeInfoAdapter().a(JsonReader(StringReader(json)))

    @Test
    fun binaryImagesParseWithUnknownKeysSkippedAndAbsentOnesDefault() {
        // The nested object under x is an unknown key that must be skipped whole. The expected
        // uuid differs from the JSON string, so that field is converted while it is read.
        val json = """{"baseAddress":4096,"size":8192,"name":"libfoo.so","uuid":"YWJjMTIz","x":{"y":1}}"""
        assertEquals(n_2(4096, 8192, "libfoo.so", "abc123"), parse(json))
        // Absent numbers come back as 0 and an absent uuid as null.
        assertEquals(n_2(0, 0, "libbar.so", null), parse("""{"name":"libbar.so"}"""))
    }

    @Test
    fun smallHelpers() {
        // Codes 1 to 4 map to these names in order, and 5 throws NullPointerException.
        assertEquals(listOf("beginToRender", "definedByJavascript", "onePixel", "unspecified"), (1..4).map { NativeInfoAdapter.codeToName(it) })
        assertThrows(NullPointerException::class.java) { NativeInfoAdapter.codeToName(5) }
        NativeInfoAdapter.requireNull(null)
        // Only null passes; any other value throws ClassCastException.
        assertThrows(ClassCastException::class.java) { NativeInfoAdapter.requireNull("x") }
        assertEquals("id42", NativeInfoAdapter.concat("id", 42))
    }

    @Test
    fun readInterfaceWrapsTheBinderAndRefusesAReplyWithUnreadData() {
        val wrapped = Any()
        val data = Parcel.obtain().apply { writeStrongBinder(ObjectWrapper.wrap(wrapped).asBinder()); setDataPosition(0) }
        // The same object comes back after the round trip through the Parcel's binder.
        assertSame(wrapped, ObjectWrapper.unwrap<Any>(NativeInfoAdapter.readInterface(data, Parcel.obtain())))
        // A reply with an int left unread makes readInterface throw BadParcelableException, even
        // though the data parcel is valid.
        val reply = Parcel.obtain().apply { writeInt(1); setDataPosition(0) }
        // Rewinds the data so the binder is read again from the start.
        data.setDataPosition(0)
        assertThrows(BadParcelableException::class.java) { NativeInfoAdapter.readInterface(data, reply) }
    }
}
