// Stand-in for the SurveyMonkey Android SDK: only the members this app calls, no network.
package com.surveymonkey.surveymonkeyandroidsdk.utils;

import android.net.Uri;

import org.json.JSONObject;

import java.util.Iterator;

/** Builds a survey's web address from its collector hash and custom variables. */
public class SMNetworkUtils {

    private static final String SURVEY_BASE_URL = "https://www.surveymonkey.com/r/";

    /**
     * The hash is appended to the survey base address; each custom variable with a value becomes
     * a URL-encoded query parameter, e.g. ("abc", {"userId":"7"}) gives ".../r/abc?userId=7".
     */
    public static String buildURL(String collectorHash, JSONObject customVariables) {
        StringBuilder url = new StringBuilder(SURVEY_BASE_URL).append(collectorHash);
        if (customVariables != null) {
            StringBuilder query = new StringBuilder();
            Iterator<String> keys = customVariables.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = customVariables.opt(key);
                if (value == null || value == JSONObject.NULL) {
                    continue;
                }
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(Uri.encode(key)).append('=').append(Uri.encode(String.valueOf(value)));
            }
            url.append('?').append(query);
        }
        return url.toString();
    }
}
