/*
 * Opens a user's profile through UserProfileActivityTest.open and taps the photo. When the user
 * has a picture URL, the started intent is used to build a ProfilePictureViewingActivity. The test
 * then checks that its image view carries the user's name and is loading that URL. Without a
 * picture, no activity is started.
 */
package co.valmera.app.ui.common.userprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;

import co.valmera.app.AppTestBase;
import co.valmera.vs.R;

/** The profile photo, opened full screen from the profile. */
public class ProfilePictureViewingActivityTest extends AppTestBase {

    /**
     * Ravi's user id in the seed; RAVI + 1 is a user with no photo set in these tests.
     */
    private static final int RAVI = 3;

    @Test
    public void tappingThePhotoShowsItFullScreen() {
        login("9000000001");
        String url = server.baseUrl() + "files/1/ravi.png";
        JsonObject body = new JsonObject();
        body.addProperty("imageUrl", url);
        // The picture is set on the server before the profile opens, so the profile loads with it.
        dataManager.updateProfilePicture(RAVI, body).blockingGet();
        UserProfileActivity profile = UserProfileActivityTest.open(RAVI);

        profile.findViewById(R.id.profilePicture).performClick();

        Intent intent = shadowOf(profile).getNextStartedActivity();
        assertEquals(ProfilePictureViewingActivity.class.getName(), intent.getComponent().getClassName());
        // The captured intent starts the viewer, as the system would.
        ProfilePictureViewingActivity screen = Robolectric.buildActivity(ProfilePictureViewingActivity.class, intent).setup().get();
        ImageView image = screen.findViewById(R.id.civUserImage);
        assertEquals("Ravi Kumar", String.valueOf(image.getContentDescription()));
        // The loader is fetching the picture for the view (its key is the url and the view size).
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(image).startsWith(url + "_"));
    }

    @Test
    public void withoutAPhotoTheProfileOpensNothing() {
        login("9000000001");
        UserProfileActivity profile = UserProfileActivityTest.open(RAVI + 1);

        profile.findViewById(R.id.profilePicture).performClick();

        assertNull(shadowOf(profile).getNextStartedActivity());
    }
}
