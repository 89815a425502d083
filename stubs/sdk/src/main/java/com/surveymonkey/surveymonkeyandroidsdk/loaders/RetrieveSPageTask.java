// Stand-in for the SurveyMonkey Android SDK: only the members this app calls, no network.
package com.surveymonkey.surveymonkeyandroidsdk.loaders;

import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * Fetches a survey's status page. This stand-in has no network, so the result is always null,
 * as the real task answers when the page cannot be reached; callers override onPostExecute.
 */
public class RetrieveSPageTask extends AsyncTask<String, Void, JSONObject> {

    @Override
    protected JSONObject doInBackground(String... urls) {
        return null;
    }
}
