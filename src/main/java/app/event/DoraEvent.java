package app.event;

import app.registration.EventUtils;

import com.calldorado.doralytics.sdk.DoraSDK;
import com.calldorado.doralytics.sdk.base.DoraEventValue;
import com.calldorado.doralytics.sdk.base.SdkState;

import fa.h_2;
import fa.m_2;
import fa.n_2;
import fa.s_2;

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
        // May be null when no custom param was ever set; that case writes n_2.a instead of a map.
        HashMap<String, String> defaultParams = state.getCustomParams();
        h_2 parser = new h_2();
        String baseParams;
        // write the default params to JSON
        if (defaultParams == null) {
            StringWriter writer = new StringWriter();
            try {
                parser.e(n_2.a, parser.d(writer));
            } catch (IOException e) {
                throw new m_2(e);
            }
            baseParams = writer.toString();
        } else {
            Class<?> paramsClass = defaultParams.getClass();
            StringWriter writer = new StringWriter();
            try {
                parser.f(defaultParams, paramsClass, parser.d(writer));
            } catch (IOException e) {
                throw new m_2(e);
            }
            baseParams = writer.toString();
        }

        // Target type for reading the JSON back as a HashMap<String, String>.
        Type stringStringMap = new ParamMapToken().b;

        // read the JSON back as a copy of the default params
        Object parsed = null;
        if (baseParams != null) {
            ma.a_2 reader = new ma.a_2(new StringReader(baseParams));
            boolean isEmpty = true;
            // This flag is always reset in the finally below, even when reading throws.
            reader.b = true;
            try {
                // An EOFException before this call returns means an empty document: it is
                // swallowed and parsed stays null. After it, EOF is an error.
                reader.s0();
                isEmpty = false;
                parsed = parser.b(new la.a_2<>(stringStringMap)).a(reader);
            } catch (EOFException e) {
                if (!isEmpty) {
                    throw new s_2(e);
                }
            } catch (IllegalStateException e) {
                throw new s_2(e);
            } catch (IOException e) {
                throw new s_2(e);
            } catch (AssertionError e) {
                AssertionError error = new AssertionError("AssertionError (GSON 2.9.0): " + e.getMessage());
                error.initCause(e);
                throw error;
            } finally {
                reader.b = false;
            }
            if (parsed != null) {
                try {
                    // Once a value was read, anything other than the token s0 reports as 10 means
                    // trailing data, and the document is rejected.
                    if (reader.s0() != 10) {
                        throw new m_2("JSON document was not fully consumed.");
                    }
                } catch (ma.c_2 e) {
                    throw new s_2(e);
                } catch (IOException e) {
                    throw new m_2(e);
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
