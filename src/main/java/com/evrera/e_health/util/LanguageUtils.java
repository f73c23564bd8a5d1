package com.evrera.e_health.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The language the user chose, kept in SharedPreferences. Without a choice the system's is used.
 */
public class LanguageUtils {
    public static final Locale LOCALE_CHINESE = Locale.SIMPLIFIED_CHINESE;
    public static final Locale LOCALE_ENGLISH = Locale.ENGLISH;

    private static final String PREF_NAME = "language";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_COUNTRY = "country";

    public static Locale getUserLocale(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String language = sp.getString(KEY_LANGUAGE, null);
        if (language == null) {
            return Locale.getDefault();
        }
        return new Locale(language, sp.getString(KEY_COUNTRY, ""));
    }

    /**
     * Keeps the choice and applies it to the context's resources. Screens opened afterwards take
     * it through {@link #wrapContext(Context)}.
     */
    public static void updateLocale(Context context, Locale locale) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_LANGUAGE, locale.getLanguage())
                .putString(KEY_COUNTRY, locale.getCountry())
                .apply();
        applyLocale(context, locale);
    }

    /**
     * Applies the locale to the context's resources without keeping it as the user's choice.
     */
    public static void applyLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * A context whose resources use the user's language, for an activity's attachBaseContext.
     */
    public static Context wrapContext(Context base) {
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(getUserLocale(base));
        return base.createConfigurationContext(config);
    }
}
