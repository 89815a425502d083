/*
 * Shows one user's profile picture by loading the USER_PROFILE_IMAGE string, together with
 * USER_NAME, into civUserImage through ImageUtils.
 */
package co.valmera.app.ui.common.userprofile

import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import co.valmera.vs.R
import kotlinx.android.synthetic.main.activity_profile_picture_viewing.*
import co.valmera.app.utils.ImageUtils

class ProfilePictureViewingActivity : AppCompatActivity() {

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_profile_picture_viewing)

        // Loading is skipped when the extra is missing or empty, leaving civUserImage as the
        // layout sets it.
        if (intent.hasExtra("USER_PROFILE_IMAGE")
                && !TextUtils.isEmpty(intent.getStringExtra("USER_PROFILE_IMAGE"))) {
            val userImage = intent.getStringExtra("USER_PROFILE_IMAGE")
            // USER_NAME may be absent, in which case null is passed to loadProfileImage.
            val userName = intent.getStringExtra("USER_NAME")
            ImageUtils.loadProfileImage(civUserImage, userImage, userName)
        }
    }
}
