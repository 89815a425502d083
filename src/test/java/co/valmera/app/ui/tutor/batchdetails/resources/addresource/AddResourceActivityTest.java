/*
 * Tests the add-resource screen for a batch, with PARAM_FREE_RESOURCE set to false. open builds
 * the batch model from a short JSON string and launches the screen with it. The tvDone button
 * works in two stages. While its label is check_link, a tap validates the link and fills a
 * preview; once the preview shows, the label becomes add_resource and the next tap saves. Refusals
 * are read from the snackbar by searching the whole view tree, and saves are read from the stub
 * server's list of stored YouTube resources.
 */
package co.valmera.app.ui.tutor.batchdetails.resources.addresource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import co.valmera.app.AppTestBase;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.ui.common.appSharability.data.AppSharingData;
import co.valmera.app.ui.common.freeresources.selecttags.SelectTagsActivity;
import co.valmera.vs.R;

/** A tutor adds a YouTube video with a tag to batch PHY10A; an empty or non-YouTube link is refused. */
public class AddResourceActivityTest extends AppTestBase {

    private AddResourceActivity open() {
        // Gson fills only batchId, batchCode and name; every other field of the model keeps its
        // default.
        BatchBaseModel batch = new Gson().fromJson("{\"batchId\":1,\"batchCode\":\"PHY10A\",\"name\":\"Physics 10 A\"}", BatchBaseModel.class);
        Intent intent = new Intent(app, AddResourceActivity.class).putExtra("PARAM_FREE_RESOURCE", false)
                .putExtra("param_batch_details", batch);
        AddResourceActivity screen = Robolectric.buildActivity(AddResourceActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void addsACheckedVideoWithATagToTheBatch() {
        // Each test logs in itself, since this class has no setup method of its own.
        login("9000000001");
        JsonObject tagBody = new JsonObject();
        tagBody.addProperty("name", "Mechanics");
        // The tag is created on the server first, so the tag list fetched for the select screen
        // holds exactly this one tag.
        NameId tag = dataManager.createStudyMaterialTag(tagBody).blockingGet().getData();
        AddResourceActivity screen = open();

        ((EditText) screen.findViewById(R.id.etEnterLink)).setText("https://www.youtube.com/watch?v=newtonlaws2");
        // The first tap checks the link. The preview's title and its 12:40 duration come from the
        // server's data for that video, and the button switches to add_resource.
        click(screen.findViewById(R.id.tvDone));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.flLinkPreview).getVisibility());
        assertEquals("Newton's three laws", text(screen, R.id.etEnterTitle));
        assertEquals("12:40", text(screen, R.id.tvVideoDuration));
        assertEquals(app.getString(R.string.add_resource), text(screen, R.id.tvDone));

        // categories: the org's tags are fetched and picked in SelectTagsActivity
        click(screen.findViewById(R.id.llCategories));
        // The tags go out under param_selectable_list, and the chosen ones come back under
        // PARAM_ITEMS, a different key.
        Intent select = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(SelectTagsActivity.class.getName(), select.getComponent().getClassName());
        ArrayList<NameId> tags = select.getParcelableArrayListExtra("param_selectable_list");
        assertEquals(1, tags.size());
        // Only tags with the selected flag set count as chosen once the result is delivered.
        tags.get(0).setIsSelected(true);
        shadowOf(screen).receiveResult(select, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("PARAM_ITEMS", tags));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Mechanics", text(screen, R.id.tvCategories));

        ((EditText) screen.findViewById(R.id.etEnterTitle)).setText("Newton's laws, revised");
        click(screen.findViewById(R.id.tvDone));

        List<JsonObject> added = server.youTubeResources();
        assertEquals(1, added.size());
        JsonObject video = added.get(0);
        assertEquals("newtonlaws2", video.get("youtubeKey").getAsString());
        assertEquals("Newton's laws, revised", video.get("title").getAsString());
        assertEquals(1, video.get("batchId").getAsInt());
        assertEquals(tag.getId(), video.getAsJsonArray("tags").get(0).getAsInt());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result also carries sharing data whose text includes the saved title.
        AppSharingData sharing = shadowOf(screen).getResultIntent().getParcelableExtra("SHAREABILITY_DIALOG_DATA");
        assertNotNull(sharing);
        assertTrue(sharing.getShareText().contains("Newton's laws, revised"));
    }

    @Test
    public void emptyOrNonYouTubeLinksAreRefused() {
        login("9000000001");
        AddResourceActivity screen = open();

        // With no link entered, the first tap is refused with enter_url_first.
        click(screen.findViewById(R.id.tvDone));
        assertEquals(app.getString(R.string.enter_url_first), snackbarText(screen));

        ((EditText) screen.findViewById(R.id.etEnterLink)).setText("https://example.com/watch?v=newtonlaws2");
        click(screen.findViewById(R.id.tvDone));
        assertEquals(app.getString(R.string.enter_valid_yt_video_link), snackbarText(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.flLinkPreview).getVisibility());
        assertEquals(app.getString(R.string.check_link), text(screen, R.id.tvDone));
        assertTrue(server.youTubeResources().isEmpty());
    }

    @Test
    public void aLinkToAnUnknownVideoIsInvalid() {
        login("9000000001");
        AddResourceActivity screen = open();
        ((EditText) screen.findViewById(R.id.etEnterLink)).setText("https://youtu.be/abcdefghijk");
        click(screen.findViewById(R.id.tvDone));
        assertEquals(app.getString(R.string.invalid_video_link_url), snackbarText(screen));
        assertFalse(screen.findViewById(R.id.flLinkPreview).getVisibility() == View.VISIBLE);
    }

    /** The text of the latest snackbar the screen shows, or null. */
    private static String snackbarText(Activity screen) {
        // The search starts at the decor view, so a snackbar anywhere in the window is found.
        return find(screen.getWindow().getDecorView());
    }

    private static String find(View view) {
        String found = null;
        // snackbar_text is the Material library's id for the snackbar's message view.
        if (view.getId() == com.google.android.material.R.id.snackbar_text) found = ((TextView) view).getText().toString();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String inner = find(((ViewGroup) view).getChildAt(i));
                // A later match overwrites an earlier one, so the last snackbar text in
                // depth-first child order is returned. If none is found, the result is null.
                if (inner != null) found = inner;
            }
        }
        return found;
    }
}
