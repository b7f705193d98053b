/*
 * Wraps one app-wide SharedPreferences file in a singleton, so the rest of the app reads and
 * writes settings, generation parameters, notification fields, tokens and flags through typed
 * getters and setters. init must run first. It stores the context and opens the file into static
 * fields that every call shares. Setters go through private typed writers that commit
 * synchronously and skip the write silently before init. Getters assert that the file is open and
 * throw if it is not. Each getter supplies its own default for an absent key.
 */
package app.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import kotlin.jvm.internal.Intrinsics;

/**
 * The lint suppression covers the Context held in a static field. All state lives in the two
 * static fields set by init, and INSTANCE is the only object, since the constructor is private.
 */
@SuppressLint("StaticFieldLeak")
public final class PrefsManager {
    private static final String BANNER_URL;
    private static final String BUTTON;
    private static final String CURRENT_TYPE;
    private static final String DARK_MODE;
    private static final String DEZGO_API;
    private static final String FIREBASE_MESSAGE;
    public static final PrefsManager INSTANCE = new PrefsManager();
    private static final String FROM_SERVER;
    private static final String GUIDANCE;
    private static final String G_COLAB_URL;
    private static final String IMAGE_LOADED;
    private static final String INTRO_PAGE_LOADED;
    private static final String LIFETIME_PURCHASE_TOKEN;
    private static final String LINK;
    private static final String MONTHLY_PURCHASE_TOKEN;
    private static final String NEG_PROMPT;
    private static final String PACKAGE_NAME;
    private static final String PREFS_FIREBASE_TOKEN;
    private static final String PRODUCT_PURCHASED;
    private static final String RANDOM_ENABLED;
    private static final String REPLICATE_TOKEN;
    private static final String RETRIES;
    private static final String SAMPLER;
    private static final String SEED;
    private static final String STEPS;
    private static final String STRENGTH;
    private static final String TITLE;
    private static final String TYPE;
    private static final String UPSCALE;
    private static final String USERINPUT;
    private static final String UUID;
    /**
     * Used only by getDeviceID, to reach a content resolver for its fallback id.
     */
    private static Context context;
    /**
     * Null until init runs. Every getter asserts it is non-null, and every private writer returns
     * early while it is null.
     */
    private static SharedPreferences prefs;

    private PrefsManager() {
    }

    static {
        // These exact strings are the keys on disk, so changing one leaves values saved under the
        // old key unread. Case differs between keys, for example SAMPLER against guidance, and
        // each must stay exactly as written.
        CURRENT_TYPE = "CURRENT_TYPE";
        USERINPUT = "USERINPUT";
        RETRIES = "RETRIES";
        INTRO_PAGE_LOADED = "INTRO_PAGE_LOADED";
        PRODUCT_PURCHASED = "PRODUCT_PURCHASED";
        RANDOM_ENABLED = "RANDOM_ENABLED";
        FROM_SERVER = "FROM_SERVER";
        IMAGE_LOADED = "IMAGE_LOADED";
        DARK_MODE = "DARK_MODE";
        PREFS_FIREBASE_TOKEN = "PREFS_FIREBASE_TOKEN";
        SAMPLER = "SAMPLER";
        GUIDANCE = "guidance";
        STRENGTH = "strength";
        STEPS = "steps";
        SEED = "seed";
        FIREBASE_MESSAGE = "firebasemessage";
        BANNER_URL = "bannerUrl";
        LINK = "link";
        TYPE = "type";
        TITLE = "title";
        BUTTON = "button";
        PACKAGE_NAME = "packageName";
        G_COLAB_URL = "G_COLAB_URL";
        REPLICATE_TOKEN = "REPLICATE_TOKEN";
        DEZGO_API = "DEZGO_API";
        MONTHLY_PURCHASE_TOKEN = "MONTHLY_PURCHASE_TOKEN";
        LIFETIME_PURCHASE_TOKEN = "LIFETIME_PURCHASE_TOKEN";
        UPSCALE = "upscale";
        NEG_PROMPT = "negative_prompt";
        UUID = "uuid";
    }

    /**
     * Opens the file named after the package plus _preferences, which is the name the platform
     * gives an app's default preferences file, so any code reading those defaults sees the same
     * entries. Calling it again replaces both static fields.
     */
    public final void init(Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        context = ctx;
        prefs = ctx.getSharedPreferences(ctx.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Writes one string under key. When init has not run, prefs is null and the method returns
     * without writing or throwing. The int, float, long and boolean writers below follow the same
     * pattern.
     */
    private final void setString(String key, String value) {
        SharedPreferences.Editor edit;
        SharedPreferences.Editor putString;
        SharedPreferences sharedPreferences = prefs;
        if (sharedPreferences == null || (edit = sharedPreferences.edit()) == null || (putString = edit.putString(key, value)) == null) {
            return;
        }
        // commit blocks the calling thread until the file is written, unlike apply, so a read
        // right after sees the new value.
        putString.commit();
    }

    private final void setInt(String key, int value) {
        SharedPreferences.Editor edit;
        SharedPreferences.Editor putInt;
        SharedPreferences sharedPreferences = prefs;
        if (sharedPreferences == null || (edit = sharedPreferences.edit()) == null || (putInt = edit.putInt(key, value)) == null) {
            return;
        }
        putInt.commit();
    }

    private final void setFloat(String key, float value) {
        SharedPreferences.Editor edit;
        SharedPreferences.Editor putFloat;
        SharedPreferences sharedPreferences = prefs;
        if (sharedPreferences == null || (edit = sharedPreferences.edit()) == null || (putFloat = edit.putFloat(key, value)) == null) {
            return;
        }
        putFloat.commit();
    }

    /**
     * Narrows the double to float and stores it with the float type, so it must be read back with
     * getFloat and keeps only float precision. For example, 0.1 is stored as the float nearest 0.1
     * and widens back to 0.10000000149011612.
     */
    private final void setDouble(String key, double value) {
        float f = (float) value;
        SharedPreferences.Editor edit;
        SharedPreferences.Editor editor = null;
        SharedPreferences prefs2 = prefs;
        if (!(prefs2 == null || (edit = prefs2.edit()) == null)) {
            editor = edit.putFloat(key, f);
        }
        if (editor != null) {
            editor.commit();
        }
    }

    private final void setLong(String key, long value) {
        SharedPreferences.Editor edit;
        SharedPreferences.Editor putLong;
        SharedPreferences sharedPreferences = prefs;
        if (sharedPreferences == null || (edit = sharedPreferences.edit()) == null || (putLong = edit.putLong(key, value)) == null) {
            return;
        }
        putLong.commit();
    }

    private final void setBoolean(String key, boolean value) {
        SharedPreferences.Editor edit;
        SharedPreferences.Editor putBoolean;
        SharedPreferences sharedPreferences = prefs;
        if (sharedPreferences == null || (edit = sharedPreferences.edit()) == null || (putBoolean = edit.putBoolean(key, value)) == null) {
            return;
        }
        putBoolean.commit();
    }

    /**
     * Public accessors for the key strings, so other classes can address the same entries. Many
     * getters and setters below also look up their keys through these accessors.
     */
    public final String getUPSCALE() {
        return UPSCALE;
    }

    public final String getDARK_MODE() {
        return DARK_MODE;
    }

    public final String getGUIDANCE() {
        return GUIDANCE;
    }

    public final String getSTRENGTH() {
        return STRENGTH;
    }

    public final String getSTEPS() {
        return STEPS;
    }

    public final String getSEED() {
        return SEED;
    }

    public final String getSAMPLER() {
        return SAMPLER;
    }

    public final String getFROM_SERVER() {
        return FROM_SERVER;
    }

    public final String getIMAGE_LOADED() {
        return IMAGE_LOADED;
    }

    public final String getFIREBASE_MESSAGE() {
        return FIREBASE_MESSAGE;
    }

    public final String getBANNER_URL() {
        return BANNER_URL;
    }

    public final String getLINK() {
        return LINK;
    }

    public final String getTYPE() {
        return TYPE;
    }

    public final String getTITLE() {
        return TITLE;
    }

    public final String getBUTTON() {
        return BUTTON;
    }

    public final String getPACKAGE_NAME() {
        return PACKAGE_NAME;
    }

    public final String getPREFS_FIREBASE_TOKEN() {
        return PREFS_FIREBASE_TOKEN;
    }

    public final String getG_COLAB_URL() {
        return G_COLAB_URL;
    }

    public final String getREPLICATE_TOKEN() {
        return REPLICATE_TOKEN;
    }

    public final String getDEZGO_API() {
        return DEZGO_API;
    }

    public final String getMONTHLY_PURCHASE_TOKEN() {
        return MONTHLY_PURCHASE_TOKEN;
    }

    public final String getLIFETIME_PURCHASE_TOKEN() {
        return LIFETIME_PURCHASE_TOKEN;
    }

    public final String getNEG_PROMPT() {
        return NEG_PROMPT;
    }

    public final String getUUID() {
        return UUID;
    }

    /**
     * Defaults to false when the flag has never been written. Like every getter here, it throws
     * NullPointerException if init has not run.
     */
    public final boolean isProductPurchased() {
        SharedPreferences prefs2 = prefs;
        Intrinsics.checkNotNull(prefs2);
        return prefs2.getBoolean(PRODUCT_PURCHASED, false);
    }

    public final void setProductPurchased(boolean z) {
        INSTANCE.setBoolean(PRODUCT_PURCHASED, z);
    }

    /**
     * An unset flag means enabled, so a fresh install reports true until false is stored.
     */
    public final boolean isRandomSeed() {
        Intrinsics.checkNotNull(prefs);
        return prefs.getBoolean(RANDOM_ENABLED, true);
    }

    public final void setRandomSeed(boolean value) {
        INSTANCE.setBoolean(RANDOM_ENABLED, value);
    }

    /**
     * Defaults to 0. Values are stored as given, with no bound or reset.
     */
    public final int getRetries() {
        Intrinsics.checkNotNull(prefs);
        return prefs.getInt(RETRIES, 0);
    }

    public final void setRetries(int value) {
        INSTANCE.setInt(RETRIES, value);
    }

    public final int getImageLoaded() {
        Intrinsics.checkNotNull(prefs);
        return prefs.getInt(INSTANCE.getIMAGE_LOADED(), 0);
    }

    /**
     * Only exactly 6 is replaced by 0, so counting up by one from 0 gives 0, 1 … 5 and then wraps
     * to 0. Any other value, including ones above 6, is stored unchanged.
     */
    public final void setImageLoaded(int value) {
        if (value == 6) {
            INSTANCE.setInt(INSTANCE.getIMAGE_LOADED(), 0);
        } else {
            INSTANCE.setInt(INSTANCE.getIMAGE_LOADED(), value);
        }
    }

    public final boolean getDarkMode() {
        Intrinsics.checkNotNull(prefs);
        return prefs.getBoolean(INSTANCE.getDARK_MODE(), false);
    }

    public final void setDarkMode(boolean value) {
        INSTANCE.setBoolean(INSTANCE.getDARK_MODE(), value);
    }

    public final boolean getIntroPageLoaded() {
        Intrinsics.checkNotNull(prefs);
        return prefs.getBoolean(INTRO_PAGE_LOADED, false);
    }

    public final void setIntroPageLoaded(boolean value) {
        INSTANCE.setBoolean(INTRO_PAGE_LOADED, value);
    }

    /**
     * Returns an empty string when no token has been saved, so callers treat empty as absent.
     */
    public final String getReplicate_auth_Token() {
        Intrinsics.checkNotNull(prefs);
        return prefs.getString(INSTANCE.getREPLICATE_TOKEN(), "");
    }

    /**
     * A null value is ignored rather than stored, so the earlier token stays. An empty string is
     * stored and then reads back the same as never set. Every string setter below behaves the same
     * way.
     */
    public final void setReplicate_auth_Token(String value) {
        if (value != null) {
            INSTANCE.setString(INSTANCE.getREPLICATE_TOKEN(), value);
        }
    }

    public final String getDezgo_api() {
        Intrinsics.checkNotNull(prefs);
        return prefs.getString(INSTANCE.getDEZGO_API(), "");
    }

    public final void setDezgo_api(String value) {
        if (value != null) {
            INSTANCE.setString(INSTANCE.getDEZGO_API(), value);
        }
    }

    public final String getFirebaseToken() {
        Intrinsics.checkNotNull(prefs);
        return prefs.getString(INSTANCE.getPREFS_FIREBASE_TOKEN(), "");
    }

    public final void setFirebaseToken(String value) {
        if (value != null) {
            INSTANCE.setString(INSTANCE.getPREFS_FIREBASE_TOKEN(), value);
        }
    }

    /**
     * Defaults to IMG2IMG when no type has been chosen.
     */
    public final String getCurrentType() {
        Intrinsics.checkNotNull(prefs);
        return prefs.getString(CURRENT_TYPE, "IMG2IMG");
    }

    public final void setCurrentType(String value) {
        if (value != null) {
            INSTANCE.setString(CURRENT_TYPE, value);
        }
    }

    /**
     * Defaults to lms when no sampler has been chosen.
     */
    public final String getCurrentSampler() {
        Intrinsics.checkNotNull(prefs);
        return prefs.getString(INSTANCE.getSAMPLER(), "lms");
    }

    public final void setCurrentSampler(String value) {
        if (value != null) {
            INSTANCE.setString(INSTANCE.getSAMPLER(), value);
        }
    }

    /**
     * Guidance, strength and steps each default to 50. Their setters store any int unchecked, so
     * range limits are left to callers.
     */
    public final int getGuidance() {
        Intrinsics.checkNotNull(prefs);
        return prefs.getInt(INSTANCE.getGUIDANCE(), 50);
    }

    public final void setGuidance(int value) {
        INSTANCE.setInt(INSTANCE.getGUIDANCE(), value);
    }

    public final int getStrength() {
        Intrinsics.checkNotNull(prefs);
        return prefs.getInt(INSTANCE.getSTRENGTH(), 50);
    }

    public final void setStrength(int value) {
        INSTANCE.setInt(INSTANCE.getSTRENGTH(), value);
    }

    public final int getSteps() {
        Intrinsics.checkNotNull(prefs);
        return prefs.getInt(INSTANCE.getSTEPS(), 50);
    }

    public final void setSteps(int value) {
        INSTANCE.setInt(INSTANCE.getSTEPS(), value);
    }

    /**
     * Defaults to 50 and is stored as a long. It is kept apart from the random-seed flag, so a
     * saved seed survives while random seeds are on.
     */
    public final long getSeeds() {
        Intrinsics.checkNotNull(prefs);
        return prefs.getLong(INSTANCE.getSEED(), 50);
    }

    public final void setSeeds(long value) {
        INSTANCE.setLong(INSTANCE.getSEED(), value);
    }

    /**
     * The notification type, title, description, link, banner and package name are separate
     * entries, each defaulting to empty. Each setter commits on its own, so a read between two
     * setter calls can mix old and new fields.
     */
    public final String getNotificationType() {
        Intrinsics.checkNotNull(prefs);
        return prefs.getString(INSTANCE.getTYPE(), "");
    }

    public final void setNotificationType(String value) {
        if (value != null) {
            INSTANCE.setString(INSTANCE.getTYPE(), value);
        }
    }

    public final String getNotificationTitle() {
        Intrinsics.checkNotNull(prefs);
        return prefs.getString(INSTANCE.getTITLE(), "");
    }

    public final void setNotificationTitle(String value) {
        if (value != null) {
            INSTANCE.setString(INSTANCE.getTITLE(), value);
        }
    }

    /**
     * Reads the entry whose key comes from getFIREBASE_MESSAGE, so the method name and the key
     * name differ.
     */
    public final String getDescription() {
        Intrinsics.checkNotNull(prefs);
        return prefs.getString(INSTANCE.getFIREBASE_MESSAGE(), "");
    }

    public final void setDescription(String value) {
        if (value != null) {
            INSTANCE.setString(INSTANCE.getFIREBASE_MESSAGE(), value);
        }
    }

    public final String getWebLinkUrl() {
        Intrinsics.checkNotNull(prefs);
        return prefs.getString(INSTANCE.getLINK(), "");
    }

    public final void setWebLinkUrl(String value) {
        if (value != null) {
            INSTANCE.setString(INSTANCE.getLINK(), value);
        }
    }

    public final String getBannerUrl() {
        Intrinsics.checkNotNull(prefs);
        return prefs.getString(INSTANCE.getBANNER_URL(), "");
    }

    public final void setBannerUrl(String value) {
        if (value != null) {
            INSTANCE.setString(INSTANCE.getBANNER_URL(), value);
        }
    }

    public final String getPackageName() {
        Intrinsics.checkNotNull(prefs);
        return prefs.getString(INSTANCE.getPACKAGE_NAME(), "");
    }

    public final void setPackageName(String value) {
        if (value != null) {
            INSTANCE.setString(INSTANCE.getPACKAGE_NAME(), value);
        }
    }

    public final String getGcolab_url() {
        Intrinsics.checkNotNull(prefs);
        return prefs.getString(INSTANCE.getG_COLAB_URL(), "");
    }

    public final void setGcolab_url(String value) {
        if (value != null) {
            INSTANCE.setString(INSTANCE.getG_COLAB_URL(), value);
        }
    }

    /**
     * Both purchase tokens default to empty when none has been saved. Clearing one takes an
     * explicit empty string, because null is ignored.
     */
    public final String getMonthlyPurchaseToken() {
        SharedPreferences prefs2 = prefs;
        Intrinsics.checkNotNull(prefs2);
        return prefs2.getString(INSTANCE.getMONTHLY_PURCHASE_TOKEN(), "");
    }

    public final void setMonthlyPurchaseToken(String str) {
        if (str != null) {
            INSTANCE.setString(INSTANCE.getMONTHLY_PURCHASE_TOKEN(), str);
        }
    }

    public final String getLifeTimePurchaseToken() {
        SharedPreferences prefs2 = prefs;
        Intrinsics.checkNotNull(prefs2);
        return prefs2.getString(INSTANCE.getLIFETIME_PURCHASE_TOKEN(), "");
    }

    public final void setLifeTimePurchaseToken(String str) {
        if (str != null) {
            INSTANCE.setString(INSTANCE.getLIFETIME_PURCHASE_TOKEN(), str);
        }
    }

    /**
     * A stored uuid wins. Otherwise the platform's ANDROID_ID secure setting is returned, and it
     * is not saved. That fallback is fetched on every call, even when a stored value exists,
     * because Java evaluates the default argument before getString runs.
     */
    public final String getDeviceID() {
        Intrinsics.checkNotNull(prefs);
        String uuid = INSTANCE.getUUID();
        return prefs.getString(uuid, Settings.Secure.getString(context != null ? context.getContentResolver() : null, Settings.Secure.ANDROID_ID));
    }

    /**
     * Saving a value fixes the id, so later reads stop using the ANDROID_ID fallback.
     */
    public final void setDeviceID(String value) {
        if (value != null) {
            INSTANCE.setString(INSTANCE.getUUID(), value);
        }
    }

    /**
     * Defaults to true, so negative prompts are on until false is stored.
     */
    public final boolean getNegPrompt() {
        Intrinsics.checkNotNull(prefs);
        return prefs.getBoolean(INSTANCE.getNEG_PROMPT(), true);
    }

    public final void setNegPrompt(boolean value) {
        INSTANCE.setBoolean(INSTANCE.getNEG_PROMPT(), value);
    }

    /**
     * Defaults to 1 when never set. Any int is stored as given.
     */
    public final int getUpscaling() {
        Intrinsics.checkNotNull(prefs);
        return prefs.getInt(INSTANCE.getUPSCALE(), 1);
    }

    public final void setUpscaling(int value) {
        INSTANCE.setInt(INSTANCE.getUPSCALE(), value);
    }
}
