package com.cyvirix.session;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferanceUtils {

    private static final String FILE_NAME = "SHAREDPREF_CoverGirl";

    public static final String USER_ID = "com.covergirl.USER_ID";
    public static final String SESSION_TOKEN = "com.covergirl.SESSION_TOKEN";

    /**
     * Set any parameter you want to save in preferences
     *
     * @param context: Application context
     * @param key:     PREF ID
     * @param value:   PREF VALUE
     **/
    public static void setParam(Context context, String key, Object value) {
        String valueType = value.getClass().getSimpleName();
        SharedPreferences mPrefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        if ("String".equals(valueType)) {
            editor.putString(key, (String) value);
        } else if ("Integer".equals(valueType)) {
            editor.putInt(key, (Integer) value);
        } else if ("Boolean".equals(valueType)) {
            editor.putBoolean(key, (Boolean) value);
        } else if ("Float".equals(valueType)) {
            editor.putFloat(key, (Float) value);
        } else if ("Long".equals(valueType)) {
            editor.putLong(key, (Long) value);
        }
        editor.apply();
    }

    /**
     * Get any parameter saved in preferences
     * You must cast the returned object to fit your need
     *
     * @param context: Application context
     * @param key:     PREF ID
     * @param value:   DEFAULT VALUE
     **/
    public static Object getParam(Context context, String key, Object value) {
        String valueType = value.getClass().getSimpleName();
        SharedPreferences mPrefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if ("String".equals(valueType)) {
            return mPrefs.getString(key, (String) value);
        } else if ("Integer".equals(valueType)) {
            return mPrefs.getInt(key, (Integer) value);
        } else if ("Boolean".equals(valueType)) {
            return mPrefs.getBoolean(key, (Boolean) value);
        } else if ("Float".equals(valueType)) {
            return mPrefs.getFloat(key, (Float) value);
        } else if ("Long".equals(valueType)) {
            return mPrefs.getLong(key, (Long) value);
        } else {
            return null;
        }
    }


}
