package co.valmera.app.ui.student.home

import android.content.Intent
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.common.surveymonkey.SMSurveyActivity
import com.surveymonkey.surveymonkeyandroidsdk.SMFeedbackFragment
import com.surveymonkey.surveymonkeyandroidsdk.loaders.RetrieveSPageTask
import org.json.JSONException
import org.json.JSONObject

/**
 * Opens the survey only while its collector is open, sharing the fragment through a static field
 * on ValmeraApplication. A closed collector or a null result clears that field. A JSONException,
 * such as a missing key, leaves the field unchanged.
 */
class SurveyStatusTask(private val surveyUrl: String, private val activity: StudentHomeActivity, val surveyHash: String) : RetrieveSPageTask() {

    override fun onPostExecute(result: JSONObject?) {
        try {
            if (result != null) {
                val survey_status = result.getJSONObject("survey_status")
                val html = result.getString("html")

                if (!survey_status.getBoolean("collector_closed")) {
                    ValmeraApplication.feedbackFragment = SMFeedbackFragment.newInstance(surveyUrl, html, true)
                    activity.startActivity(Intent(activity, SMSurveyActivity::class.java)
                            .putExtra("PARAM_SURVEY_MONKEY_HASH", surveyHash))
                } else {
                    ValmeraApplication.feedbackFragment = null
                }
            } else {
                ValmeraApplication.feedbackFragment = null
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
