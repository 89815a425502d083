/*
 * Tests the template edit form, which takes a TemplateForm fetched from the test server and posts
 * a new video built from the edited variables and scene images. The first test types a value and
 * replaces the single scene image by running the scene picker activity on its own and passing its
 * result back. It then confirms the creation and checks the stored video and the screen started
 * next. The second test empties the text field and expects the server to refuse it, so no video is
 * made and no next screen starts. The third hands over an empty form and expects the screen to
 * close at once with a toast.
 */
package co.valmera.app.ui.tutor.grow.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import co.valmera.app.AppTestBase;
import co.valmera.app.data.model.grow.videos.TemplateForm;
import co.valmera.app.ui.tutor.grow.common.MarketingCollateralActivity;
import co.valmera.vs.R;

/** A template personalised (text and a scene image) and made into a video on the server. */
public class VideoEditFormActivityTest extends AppTestBase {

    @Before
    public void logInAsAsha() {
        login("9000000001");
    }

    @Test
    public void editedTextAndPickedImageMakeTheVideoAndTheVideosTabOpens() throws Exception {
        // The form is fetched fresh for the institute-intro template; the URL of its first scene
        // element is the stock image that the pick must replace.
        TemplateForm form = dataManager.fetchTemplateForm("institute-intro", null, null).blockingGet().getVideoTemplateFormModel();
        String stockImage = form.getScenes().get(0).getSceneElements().get(0).getUrl();
        VideoEditFormActivity screen = Robolectric.buildActivity(VideoEditFormActivity.class,
                VideoEditFormActivity.Companion.createIntent(app, form, false, "branding")).setup().get();
        // This template has scenes, so the scene group is shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.group_scenes).getVisibility());

        ((EditText) row(screen.findViewById(R.id.rv_variables), 0).findViewById(R.id.et_variable_value)).setText("Asha Academy");
        // Replaces the scene image before creating the video, so the upload is part of the create
        // step.
        pickSceneImage(screen);
        screen.findViewById(R.id.btn_create_video).performClick();
        // Creation waits for this confirmation dialog; only its positive button sends the video to
        // the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<JsonObject> videos = server.growVideos();
        assertEquals(1, videos.size());
        assertEquals("branding", videos.get(0).get("categoryType").getAsString());
        JsonObject variables = videos.get(0).getAsJsonObject("variables");
        // The stored value is wrapped in bold tags, so the form sends the text as markup rather
        // than as typed.
        assertEquals("<b>Asha Academy</b>", variables.get("instituteName").getAsString());
        String image = variables.get("coverImage").getAsString();
        // The picked image was uploaded: its URL points into the server's files path and differs
        // from the stock image.
        assertTrue(image.startsWith(server.baseUrl() + "files/"));
        assertNotEquals(stockImage, image);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MarketingCollateralActivity.class.getName(), next.getComponent().getClassName());
        // Position "1" opens the collateral screen on its videos tab.
        assertEquals("1", next.getStringExtra("PARAM_SCREEN_POSITION"));
    }

    /** An emptied text field is refused by the server: no video is made and the form stays. */
    @Test
    public void anEmptiedFieldMakesNoVideo() {
        TemplateForm form = dataManager.fetchTemplateForm("institute-intro", null, null).blockingGet().getVideoTemplateFormModel();
        VideoEditFormActivity screen = Robolectric.buildActivity(VideoEditFormActivity.class,
                VideoEditFormActivity.Companion.createIntent(app, form, false, "branding")).setup().get();

        ((EditText) row(screen.findViewById(R.id.rv_variables), 0).findViewById(R.id.et_variable_value)).setText("");
        // The create flow is the same as above, so any refusal comes from the empty value alone.
        screen.findViewById(R.id.btn_create_video).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(server.growVideos().isEmpty());
        // A null result means the form started nothing and stayed open.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aFormWithNothingToEditIsClosed() {
        // An empty form with no category leaves the screen nothing to edit.
        VideoEditFormActivity screen = Robolectric.buildActivity(VideoEditFormActivity.class,
                VideoEditFormActivity.Companion.createIntent(app, new TemplateForm(), false, null)).setup().get();

        assertTrue(screen.isFinishing());
        assertEquals("This template cannot be edited", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the scene picker from the form, picks a PNG for the one scene element and returns it. */
    private void pickSceneImage(VideoEditFormActivity screen) throws Exception {
        // The form's click only records the picker intent, so the picker is built by hand from
        // that intent.
        screen.findViewById(R.id.tv_select_images).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        GrowScenesActivity scenes = Robolectric.buildActivity(GrowScenesActivity.class, open).setup().get();
        row(scenes.findViewById(R.id.rv_scene_elements), 0).findViewById(R.id.tv_scene_element_pick).performClick();
        // The picker asks for an image through a started intent; its result is faked below with a
        // file URI.
        Intent pick = shadowOf(scenes).getNextStartedActivity();
        // The base64 data is written as logo.png in the cache directory, so the returned URI names
        // a real file.
        File png = new File(app.getCacheDir(), "logo.png");
        Files.write(png.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        shadowOf(scenes).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Done finishes the picker with a result, which is then fed back to the form under the
        // original request intent.
        scenes.findViewById(R.id.btn_scenes_done).performClick();
        shadowOf(screen).receiveResult(open, shadowOf(scenes).getResultCode(), shadowOf(scenes).getResultIntent());
    }

    /** The list's row at position, laid out in full. */
    private static View row(RecyclerView list, int position) {
        // The width is exact and the height unspecified, so every row of the list is bound and can
        // be returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
