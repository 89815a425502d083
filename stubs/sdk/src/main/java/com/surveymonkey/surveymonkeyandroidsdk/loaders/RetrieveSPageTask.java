// Stand-in for the SurveyMonkey Android SDK: only the members this app calls, no network.
package com.surveymonkey.surveymonkeyandroidsdk.loaders;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a survey's status page. This stand-in has no network: for a survey address with a
 * collector hash (SMNetworkUtils.buildURL) it answers an open collector with a plain survey page
 * naming the hash; without a hash, null, as the real task answers when the page cannot be
 * reached. Callers override onPostExecute.
 */
public class RetrieveSPageTask extends AsyncTask<String, Void, JSONObject> {

    @Override
    protected JSONObject doInBackground(String... urls) {
        String hash = urls.length == 0 || urls[0] == null ? null : Uri.parse(urls[0]).getLastPathSegment();
        if (TextUtils.isEmpty(hash)) return null;
        try {
            return new JSONObject().put("survey_status", new JSONObject().put("collector_closed", false))
                    .put("html", "<html><body><h1>Survey " + TextUtils.htmlEncode(hash) + "</h1><form></form></body></html>");
        } catch (JSONException e) {
            return null;
        }
    }
}
