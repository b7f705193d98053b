/*
 * Groups a JSON reader adapter with static helpers. The method a() streams one JSON object field
 * by field into a builder and returns what builder.a() produces. The static methods map small
 * integer codes to names, join a string with a number, require an object to be null, and read a
 * binder interface from a parcel.
 */
package app.event;

import android.os.Parcel;
import android.util.Base64;
import android.util.JsonReader;

import com.google.android.gms.dynamic.IObjectWrapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import m8.n_2;

import w5.kd_2;

public final class NativeInfoAdapter implements n8.b_2.a_2 {

    @Override public final Object a(JsonReader reader) throws IOException {
        n_2.a_2 builder = new n_2.a_2();
        reader.beginObject();
        // Fields may arrive in any order. Names not listed are consumed with skipValue, so extra
        // fields do not break the read, and endObject then closes the object.
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "baseAddress":
                    builder.a = reader.nextLong();
                    break;
                case "size":
                    builder.b = reader.nextLong();
                    break;
                case "name":
                    String nextString = reader.nextString();
                    if (nextString != null) {
                        builder.c = nextString;
                    } else {
                        throw new NullPointerException("Null name");
                    }
                    break;
                case "uuid":
                    // The decoded bytes become the uuid string in UTF-8.
                    byte[] bytes = Base64.decode(reader.nextString(), Base64.NO_WRAP);
                    builder.d = new String(bytes, StandardCharsets.UTF_8);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return builder.a();
    }

    /**
     * Only codes 1 to 4 have names. Any other code reaches throw null, which raises a
     * NullPointerException.
     */
    public static String codeToName(int code) {
        if (code == 1) return "beginToRender";
        if (code == 2) return "definedByJavascript";
        if (code == 3) return "onePixel";
        if (code == 4) return "unspecified";
        throw null;
    }

    /**
     * Passes only when obj is null, and any non-null value throws ClassCastException. EventTask's
     * default branch calls this on its payload.
     */
    public static void requireNull(Object obj) {
        if (obj != null) throw new ClassCastException();
    }

    public static String concat(String text, long number) {
        return text+number;
    }

    /**
     * The strong binder read from parcel1 is wrapped through IObjectWrapper.Stub.asInterface, and
     * parcel2 goes to kd_2.b before the wrapper is returned.
     */
    public static IObjectWrapper readInterface(Parcel parcel1, Parcel parcel2) {
        IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel1.readStrongBinder());
        kd_2.b(parcel2);
        return wrapper;
    }
}
