package com.evrera.e_health;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;

import com.evrera.e_health.entity.City;
import com.evrera.e_health.entity.CountryRegion;
import com.evrera.e_health.entity.LocationInfo;
import com.evrera.e_health.entity.State;
import com.evrera.e_health.util.LanguageUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application: the chosen language, the location data for the pickers, the text typefaces and
 * the screens alive now.
 */
public class AppContext extends Application {
    /**
     * The message initData sends when the location data is ready.
     */
    public static final int MSG_LOCATION_DATA_LOADED = 100;
    private static final String LOCATION_ASSET = "location.json";

    private static AppContext sInstance;

    private final List<Activity> mActivities = new ArrayList<>();

    private volatile List<CountryRegion> mCountryData;
    private Map<CountryRegion, List<State>> mStateData;
    private Map<State, List<City>> mCityData;

    public static AppContext getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        LanguageUtils.applyLocale(this, LanguageUtils.getUserLocale(this));
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mActivities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mActivities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * The most recently created live screen of that class (simple name), or null.
     */
    public static Context getActiveContext(String activitySimpleName) {
        List<Activity> activities = sInstance.mActivities;
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getClass().getSimpleName().equals(activitySimpleName)) {
                return activities.get(i);
            }
        }
        return null;
    }

    /**
     * Loads the location data on a worker thread, then sends MSG_LOCATION_DATA_LOADED to the
     * handler.
     */
    public void initData(final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadLocationData();
                handler.sendEmptyMessage(MSG_LOCATION_DATA_LOADED);
            }
        }).start();
    }

    /**
     * The countries, or null until the location data is loaded.
     */
    public List<CountryRegion> getCountryData() {
        return mCountryData;
    }

    /**
     * Each country's states; a country without states has one state of code "-1".
     */
    public Map<CountryRegion, List<State>> getStateData() {
        return mStateData;
    }

    /**
     * Each state's cities; a state without cities has one city of code "-1".
     */
    public Map<State, List<City>> getCityData() {
        return mCityData;
    }

    /**
     * The names for a region of codes "country[,state][,city]", joined with ",". A code not found
     * is shown as it is; null or "" gives "".
     */
    public static String findLocationNameForShow(String region) {
        if (TextUtils.isEmpty(region)) {
            return "";
        }
        AppContext app = getInstance();
        app.loadLocationData();
        String[] codes = region.split(",");
        StringBuilder name = new StringBuilder();
        CountryRegion country = null;
        for (CountryRegion c : app.mCountryData) {
            if (c.getCode().equals(codes[0])) {
                country = c;
                break;
            }
        }
        name.append(country == null ? codes[0] : country.getName());
        State state = null;
        if (codes.length > 1) {
            if (country != null) {
                for (State s : app.mStateData.get(country)) {
                    if (s.getCode().equals(codes[1])) {
                        state = s;
                        break;
                    }
                }
            }
            name.append(",").append(state == null ? codes[1] : state.getName());
        }
        if (codes.length > 2) {
            City city = null;
            if (state != null) {
                for (City c : app.mCityData.get(state)) {
                    if (c.getCode().equals(codes[2])) {
                        city = c;
                        break;
                    }
                }
            }
            name.append(",").append(city == null ? codes[2] : city.getName());
        }
        return name.toString();
    }

    /**
     * The typeface for figures.
     */
    public void setNumTextTypeface(TextView... textViews) {
        Typeface typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        for (TextView textView : textViews) {
            textView.setTypeface(typeface);
        }
    }

    /**
     * The typeface for English labels.
     */
    public void setEnTextTypeface(TextView textView) {
        textView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }

    /**
     * Reads the location asset once. Its root is {"Location":{"CountryRegion":[...]}}; a country
     * holds a "States" list or a single "State", a state a "Citys" list or a single "City".
     */
    private synchronized void loadLocationData() {
        if (mCountryData != null) {
            return;
        }
        LocationInfo info;
        try (Reader reader = new InputStreamReader(getAssets().open(LOCATION_ASSET), "UTF-8")) {
            info = new Gson().fromJson(reader, LocationInfo.class);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        List<CountryRegion> countries = info.getLocation().getCountryRegion();
        Map<CountryRegion, List<State>> stateData = new HashMap<>();
        Map<State, List<City>> cityData = new HashMap<>();
        for (CountryRegion country : countries) {
            List<State> states = country.getStates();
            if (states == null) {
                states = new ArrayList<>();
                states.add(country.getState() != null ? country.getState() : placeholderState());
            }
            stateData.put(country, states);
            for (State state : states) {
                List<City> cities = state.getCitys();
                if (cities == null) {
                    cities = new ArrayList<>();
                    cities.add(state.getCity() != null ? state.getCity() : placeholderCity());
                }
                cityData.put(state, cities);
            }
        }
        mStateData = stateData;
        mCityData = cityData;
        mCountryData = countries;
    }

    private static State placeholderState() {
        State state = new State();
        state.setCode("-1");
        state.setName("");
        return state;
    }

    private static City placeholderCity() {
        City city = new City();
        city.setCode("-1");
        city.setName("");
        return city;
    }
}
