// Stand-in for the SurveyMonkey Android SDK: only the members this app calls, no network.
package com.surveymonkey.surveymonkeyandroidsdk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

/**
 * Shows the survey page HTML it was created with. No base URL is given to the WebView and
 * JavaScript stays off, so the page fetches nothing.
 */
public class SMFeedbackFragment extends Fragment {

    private static final String ARG_URL = "sm_survey_url";
    private static final String ARG_HTML = "sm_survey_html";
    private static final String ARG_DISPLAY_ERRORS = "sm_display_errors";

    public static SMFeedbackFragment newInstance(String surveyUrl, String spageHtml, boolean displayErrors) {
        SMFeedbackFragment fragment = new SMFeedbackFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, surveyUrl);
        args.putString(ARG_HTML, spageHtml);
        args.putBoolean(ARG_DISPLAY_ERRORS, displayErrors);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        Bundle args = getArguments();
        String html = args == null ? null : args.getString(ARG_HTML);
        if (html != null) {
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
        return webView;
    }
}
