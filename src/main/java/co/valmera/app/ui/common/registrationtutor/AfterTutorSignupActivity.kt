package co.valmera.app.ui.common.registrationtutor

import android.content.Intent
import android.os.Bundle
import co.valmera.app.databinding.ActivityAfterTutorSignupBinding
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.home.HomeActivity

/**
 * Shown to a tutor once registered (the session is already saved): it welcomes them and opens
 * the tutor home. Opened by onboarding with the sign-up intent (param_type, the mobile or email).
 */
class AfterTutorSignupActivity : BaseActivity() {

    private lateinit var binding: ActivityAfterTutorSignupBinding

    override fun getViewModel(): ActivityComponent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAfterTutorSignupBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnGoToHome.setOnClickListener {
            startActivity(Intent(this, HomeActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            finish()
        }
    }
}
