package app.event;

import app.registration.EventUtils;

import com.calldorado.doralytics.sdk.DoraSDK;
import com.calldorado.doralytics.sdk.base.DoraEventValue;
import com.calldorado.doralytics.sdk.base.SdkState;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;

import java.io.EOFException;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * data class for events
 */

public final class DoraEvent {

    /**
     * Params start as a copy of the SDK-wide custom params, then the caller's params are added, so
     * on a shared key the caller's value wins.
     */
    public final String name;
    public final String label;
    public final DoraEventValue value;
    public final int type;
    public final HashMap<String, String> params = new HashMap<>();

    /**
     * @param name the event name
     * @param label the label of the event
     * @param value the value of the event
     * @param type the event type
     * @param params custom keys and values of the event
     */

    public DoraEvent(String name, String label, DoraEventValue value, int type, HashMap<String, String> params) {
        this.name = name;
        this.label = label;
        this.type = type;
        this.value = value;

        SdkState state = SdkState.INSTANCE;
        // May be null when no custom param was ever set; that case writes JsonNull instead of a map.
        HashMap<String, String> defaultParams = state.getCustomParams();
        Gson parser = new Gson();
        String baseParams;
        // write the default params to JSON
        if (defaultParams == null) {
            StringWriter writer = new StringWriter();
            try {
                parser.toJson(JsonNull.INSTANCE, parser.newJsonWriter(writer));
            } catch (IOException e) {
                throw new JsonIOException(e);
            }
            baseParams = writer.toString();
        } else {
            Class<?> paramsClass = defaultParams.getClass();
            StringWriter writer = new StringWriter();
            try {
                parser.toJson(defaultParams, paramsClass, parser.newJsonWriter(writer));
            } catch (IOException e) {
                throw new JsonIOException(e);
            }
            baseParams = writer.toString();
        }

        // Target type for reading the JSON back as a HashMap<String, String>.
        Type stringStringMap = new ParamMapToken().getType();

        // read the JSON back as a copy of the default params
        Object parsed = null;
        if (baseParams != null) {
            JsonReader reader = new JsonReader(new StringReader(baseParams));
            boolean isEmpty = true;
            // This flag is always reset in the finally below, even when reading throws.
            reader.setLenient(true);
            try {
                // An EOFException before this call returns means an empty document: it is
                // swallowed and parsed stays null. After it, EOF is an error.
                reader.peek();
                isEmpty = false;
                parsed = parser.getAdapter(TypeToken.get(stringStringMap)).read(reader);
            } catch (EOFException e) {
                if (!isEmpty) {
                    throw new JsonSyntaxException(e);
                }
            } catch (IllegalStateException e) {
                throw new JsonSyntaxException(e);
            } catch (IOException e) {
                throw new JsonSyntaxException(e);
            } catch (AssertionError e) {
                AssertionError error = new AssertionError("AssertionError (GSON 2.9.0): " + e.getMessage());
                error.initCause(e);
                throw error;
            } finally {
                reader.setLenient(false);
            }
            if (parsed != null) {
                try {
                    // Once a value was read, anything other than the end of the document means
                    // trailing data, and the document is rejected.
                    if (reader.peek() != JsonToken.END_DOCUMENT) {
                        throw new JsonIOException("JSON document was not fully consumed.");
                    }
                } catch (MalformedJsonException e) {
                    throw new JsonSyntaxException(e);
                } catch (IOException e) {
                    throw new JsonIOException(e);
                }
            }
        }

        // A null parsed value gives a null map; the check below skips it.
        HashMap<String, String> defParams = (HashMap<String, String>) parsed;

        // put params to this from default one
        if (defParams != null && defParams.size() > 0) {
            this.params.putAll(defParams);
        }

        // put params to this from passed one
        if (EventUtils.isValidParams(params, DoraSDK.messageCallback)) {
            EventUtils.trimParams(params);
            EventUtils.removeIllegalParams(params, DoraSDK.messageCallback);

            if (params.size() > 0) {
                this.params.putAll(params);
            }
        }
    }
}
