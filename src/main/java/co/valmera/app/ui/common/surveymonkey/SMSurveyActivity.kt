package co.valmera.app.ui.common.surveymonkey

import android.os.Bundle
import co.valmera.app.ValmeraApplication
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.vs.R

/**
 * Shows the SurveyMonkey survey a home prepared: the fragment it left in
 * ValmeraApplication.feedbackFragment once the survey's collector was found open. With none, the
 * screen closes. PARAM_SURVEY_MONKEY_HASH names the survey.
 */
class SMSurveyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sm_survey)
        title = getString(R.string.survey_title)
        if (savedInstanceState == null) {
            val survey = ValmeraApplication.feedbackFragment
            if (survey == null) {
                finish()
                return
            }
            supportFragmentManager.beginTransaction().replace(R.id.fl_survey_container, survey).commit()
        }
    }

    override fun onDestroy() {
        // The survey is shown once; a later home start asks the collector again.
        if (isFinishing) ValmeraApplication.feedbackFragment = null
        super.onDestroy()
    }

    override fun getViewModel(): ActivityComponent? = null
}
