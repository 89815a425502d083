package shared.app.core.data.remote.config

/**
 * Names of the remote settings that hold the SurveyMonkey collector hashes.
 */
object SurveyConfigProvider {

    /** The setting that holds the hash of the survey shown to students and parents. */
    @JvmStatic
    fun surveyKey(): String = "student_survey_hash"
}
