/*
 * Drives the study material screen against the stub server, which the helpers at the end fill
 * through the app's own data manager calls. Each test logs in and seeds the free material if it is
 * absent. It then builds the screen from an intent for either the free material or a batch, idles
 * the main looper, and reads rows by laying the list out in full. Actions go through the real
 * widgets: the row popup menus, dialogs and the add sheet. Results are checked both in the
 * server's material record 1 and on screen, and the public static helpers can be reused by other
 * tests.
 */
package co.valmera.app.ui.common.freeresources.studymaterial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import co.valmera.app.AppTestBase;
import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.ui.common.utils.dialogs.ConfirmDeleteDialog;
import co.valmera.app.ui.common.utils.dialogs.EditAnnouncementDialog;
import co.valmera.stub.StubServer;
import co.valmera.vs.R;

/**
 * The study material screen lists a folder's subfolders, then its files, from the server; a
 * folder opens in its own screen; a file is renamed and a folder deleted from the row's menu.
 */
public class StudyMaterialActivityTest extends AppTestBase {

    @Before
    public void logInAsAshaWithStorageAccess() {
        // Logging in first means the data manager calls below carry the session.
        login("9000000001");
        // Granted up front, so the screen sees these permissions as already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The org's free material: folder "Chapter 1" (tag Mechanics) holding notes.pdf, and syllabus.pdf at the root.
        if (folderId(server, "Chapter 1") == -1) {
            int mechanics = tag(dataManager, "Mechanics");
            // Parent 0 and batch 0 put the folder at the free material's root.
            int chapter = folder(dataManager, server, "Chapter 1", 0, 0, mechanics);
            // Batch 0 with this folder's id files notes.pdf inside it; the next file, with folder
            // 0, sits at the root.
            addFile(dataManager, 0, chapter, "notes.pdf");
            addFile(dataManager, 0, 0, "syllabus.pdf");
        }
    }

    @Test
    public void listsTheFreeMaterialsFoldersThenFiles() {
        // Folder id 0 opens the root of the free material.
        StudyMaterialActivity screen = open(freeMaterial(0, "Study material"));

        // Folders are listed before files, and the folder's visible tag appears in brackets.
        assertEquals(List.of("Chapter 1 [Mechanics]", "syllabus.pdf"), rows(list(screen)));
        // The section title counts both rows, folder and file together.
        assertEquals(app.getString(R.string.total_x, 2), fragment(screen).getSectionBinding().title.getText().toString());
        assertEquals(View.VISIBLE, fragment(screen).getHeaderBinding().getRoot().getVisibility());
    }

    @Test
    public void tappedFolderOpensWithItsOwnContents() {
        StudyMaterialActivity screen = open(freeMaterial(0, "Study material"));

        // Row 0 is the folder, so tapping it must start a new screen rather than open a file.
        row(list(screen), 0).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(StudyMaterialActivity.class.getName(), next.getComponent().getClassName());
        // The started screen is given the folder's server id.
        assertEquals(folderId(server, "Chapter 1"), next.getIntExtra("PARAM_ID", -1));
        // Built from the started intent, so its title and contents depend only on what that intent
        // carries.
        StudyMaterialActivity folder = open(next);
        assertEquals("Chapter 1", folder.getSupportActionBar().getTitle().toString());
        assertEquals(List.of("notes.pdf"), rows(list(folder)));
        assertEquals(app.getString(R.string.total_x, 1), fragment(folder).getSectionBinding().title.getText().toString());
    }

    @Test
    public void fileRenamedFromItsMenuKeepsItsExtension() {
        // A file at batch 1's root, added before the screen opens so the first load includes it.
        addFile(dataManager, 1, 0, "worksheet 1.pdf");
        StudyMaterialActivity screen = open(batchMaterial(1, "PHY10A"));
        assertEquals(List.of("worksheet 1.pdf"), rows(list(screen)));

        // option_1 of the file menu opens the rename dialog on the fragment's child manager.
        pickFromRowMenu(row(list(screen), 0), R.id.iv_file_options, R.id.option_1);
        EditAnnouncementDialog dialog = (EditAnnouncementDialog) fragment(screen).getChildFragmentManager()
                .findFragmentByTag(EditAnnouncementDialog.TAG);
        EditText input = dialog.getView().findViewById(R.id.et_dialog_input);
        // The input shows the name without its extension, and the saved name keeps .pdf, e.g.
        // worksheet 2 becomes worksheet 2.pdf.
        assertEquals("worksheet 1", input.getText().toString());
        input.setText("worksheet 2");
        dialog.getView().findViewById(R.id.btn_dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // fileNames reads batch 1's files on the server, whichever folder holds them.
        assertEquals(List.of("worksheet 2.pdf"), fileNames(server, 1));
        assertEquals(List.of("worksheet 2.pdf"), rows(list(screen)));
    }

    @Test
    public void folderDeletedFromItsMenuGoesWithItsFiles() {
        // A folder at batch 2's root with no tag (-1). It is given a file so the delete must
        // remove both.
        int oldTests = folder(dataManager, server, "Old tests", 0, 2, -1);
        addFile(dataManager, 2, oldTests, "test 1.pdf");
        StudyMaterialActivity screen = open(batchMaterial(2, "MATH8B"));
        assertEquals(List.of("Old tests"), rows(list(screen)));

        // option_2 of the folder menu asks for confirmation in a dialog on the activity's manager,
        // unlike the rename dialog.
        pickFromRowMenu(row(list(screen), 0), R.id.iv_folder_options, R.id.option_2);
        DialogFragment confirm = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(ConfirmDeleteDialog.TAG);
        confirm.getView().findViewById(R.id.tv_dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // -1 means no folder with that name remains on the server.
        assertEquals(-1, folderId(server, "Old tests"));
        assertEquals(List.of(), fileNames(server, 2));
        assertEquals(0, list(screen).getAdapter().getItemCount());
        // With no rows left, the screen shows its empty state.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_state).getVisibility());
    }

    @Test
    public void externalLinkAddedAtTheBatchRootShowsAsACard() {
        StudyMaterialActivity screen = open(batchMaterial(1, "PHY10A"));
        screen.findViewById(R.id.add_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The add button shows a bottom sheet; the link option is found by title so its position
        // in the sheet does not matter.
        optionTitled(fragment(screen), app.getString(R.string.label_study_material_add_external_link)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditAnnouncementDialog dialog = (EditAnnouncementDialog) fragment(screen).getChildFragmentManager()
                .findFragmentByTag(EditAnnouncementDialog.TAG);

        ((EditText) dialog.getView().findViewById(R.id.et_dialog_input)).setText("http://127.0.0.1/physics-notes");
        dialog.getView().findViewById(R.id.btn_dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The server's material record keeps the link under key "1" of its links object.
        assertEquals("http://127.0.0.1/physics-notes", server.studyMaterial(1).getAsJsonObject("links").get("1").getAsString());
        assertEquals(app.getString(R.string.external_link_added_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.view_link).getVisibility());
        // The link appears as a visible card showing the address.
        assertEquals("http://127.0.0.1/physics-notes", ((TextView) screen.findViewById(R.id.link_text)).getText().toString());
        // With a link set, the add sheet no longer offers another.
        screen.findViewById(R.id.add_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The add sheet is reopened and read again, now without the link option.
        assertFalse(optionTitles(fragment(screen)).contains(app.getString(R.string.label_study_material_add_external_link)));
    }

    // region screens

    private Intent freeMaterial(int folderId, String name) {
        // Free material intent: PARAM_ID is the folder to show, and the flag marks free resources,
        // with no batch extra.
        return new Intent(app, StudyMaterialActivity.class).putExtra("PARAM_FOLDER_NAME", name)
                .putExtra("PARAM_ID", folderId).putExtra("PARAM_IS_FREE_RESOURCE", true);
    }

    /** A batch of Asha's (tutor 101), as the batch screens pass it. */
    private Intent batchMaterial(int batchId, String code) {
        // Only id, code and owner are set. The owner comes from the data manager, so it matches
        // the logged-in tutor.
        BatchList batch = new BatchList();
        batch.setBatchId(batchId);
        batch.setBatchCode(code);
        batch.setOwnerId(dataManager.getTutorId());
        // Batch screens open at folder 0, the batch root, with the batch code passed as the folder
        // name.
        return new Intent(app, StudyMaterialActivity.class).putExtra("PARAM_FOLDER_NAME", code)
                .putExtra("PARAM_ID", 0).putExtra("PARAM_IS_FREE_RESOURCE", false).putExtra("param_batch_details", batch);
    }

    public static StudyMaterialActivity open(Intent intent) {
        // Built through resume, then idled so the folder's content request has answered before the
        // caller reads the screen.
        StudyMaterialActivity screen = Robolectric.buildActivity(StudyMaterialActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    public static StudyMaterialFragment fragment(FragmentActivity screen) {
        // Searches only the activity's top-level fragments and returns the first match. It returns
        // null if there is none, so callers fail on first use.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StudyMaterialFragment) return (StudyMaterialFragment) fragment;
        }
        return null;
    }

    public static RecyclerView list(StudyMaterialActivity screen) {
        // The single list holds both folder and file rows.
        return screen.findViewById(R.id.recycler_view);
    }

    /** Opens the row's options (the popup menu) and picks an item. */
    public static void pickFromRowMenu(View row, int optionsId, int itemId) {
        // Clicking the options icon shows the popup; the latest popup is taken to be that one.
        row.findViewById(optionsId).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu's listener directly with the chosen item, as a selection would, then
        // idles for any server call the choice makes.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The titles the add sheet offers. */
    public static List<String> optionTitles(StudyMaterialFragment fragment) {
        // The sheet is a child of the fragment under this tag.
        DialogFragment sheet = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("OPTIONS_BOTTOM_SHEET");
        ViewGroup options = sheet.getView().findViewById(R.id.ll_options);
        List<String> titles = new ArrayList<>();
        // Every child of the options layout is cast to TextView, so an option of any other kind
        // would throw.
        for (int i = 0; i < options.getChildCount(); i++) titles.add(((TextView) options.getChildAt(i)).getText().toString());
        return titles;
    }

    /** The add sheet's option with this title. */
    public static View optionTitled(StudyMaterialFragment fragment, String title) {
        // Titles are collected in child order, so the index maps back to the same child view.
        int index = optionTitles(fragment).indexOf(title);
        if (index < 0) throw new AssertionError("No option " + title);
        DialogFragment sheet = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("OPTIONS_BOTTOM_SHEET");
        return ((ViewGroup) sheet.getView().findViewById(R.id.ll_options)).getChildAt(index);
    }

    /** Folders as "name [tags]" (or just the name without tags), files by name. */
    public static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row comes from a full layout, so no position lacks a view holder.
            View row = row(list, i);
            TextView folder = row.findViewById(R.id.tv_folder_name);
            // A row without a folder name view is read as a file row.
            if (folder == null) {
                rows.add(((TextView) row.findViewById(R.id.tv_file_name)).getText().toString());
                continue;
            }
            TextView tags = row.findViewById(R.id.tv_folder_tags);
            // Tags are added in brackets only when their view is visible, e.g. a folder with one
            // tag reads "Chapter 1 [Mechanics]".
            rows.add(folder.getText() + (tags.getVisibility() == View.VISIBLE ? " [" + tags.getText() + "]" : ""));
        }
        return rows;
    }

    /** The list's row at position, laid out in full. */
    public static View row(RecyclerView list, int position) {
        // Measured with unbounded height, so the list lays out every row however many there are. A
        // fixed height could leave later rows unbound and findViewHolderForAdapterPosition
        // returning null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Laid out to the measured height, so every row gets a view holder.
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    // endregion

    // region material on the server, set up through the app's API

    public static int tag(DataManager dataManager, String name) {
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        // Creates a tag and returns the id the server assigned.
        return dataManager.createStudyMaterialTag(body).blockingGet().getData().getId();
    }

    /** batchId 0: the free material; tagId -1: no tag. */
    public static int folder(DataManager dataManager, StubServer server, String name, int parentId, int batchId, int tagId) {
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        body.addProperty("parentFolderId", parentId);
        // resourceType 0 marks free material and 1 a batch; batchId is sent only for a batch.
        body.addProperty("resourceType", batchId == 0 ? 0 : 1);
        if (batchId != 0) body.addProperty("batchId", batchId);
        body.addProperty("folderType", 1);
        JsonArray tags = new JsonArray();
        // With tagId -1 an empty tags array is still sent.
        if (tagId != -1) tags.add(tagId);
        body.add("tags", tags);
        dataManager.createStudyMaterialFolder(body).blockingGet();
        // The id is not taken from the reply but looked up by name, so two folders with one name
        // give the first one's id.
        return folderId(server, name);
    }

    public static void addFile(DataManager dataManager, int batchId, int folderId, String fileName) {
        JsonObject file = new JsonObject();
        // The url ends in the file name with spaces turned into underscores, e.g. worksheet_1.pdf.
        file.addProperty("url", "http://127.0.0.1/files/" + fileName.replace(' ', '_'));
        file.addProperty("fileName", fileName);
        file.addProperty("fileType", "application/pdf");
        file.addProperty("size", 2048);
        JsonArray files = new JsonArray();
        files.add(file);
        JsonObject body = new JsonObject();
        body.addProperty("resourceType", batchId == 0 ? 0 : 1);
        if (batchId != 0) body.addProperty("batchId", batchId);
        // folderId 0 files the attachment at the root of the batch or free material.
        body.addProperty("folderId", folderId);
        body.add("attachments", files);
        // Blocks until the server has stored the file.
        dataManager.addStudyMaterialAttachments(body).blockingGet();
    }

    /** The id of the org's folder with this name, or -1. */
    public static int folderId(StubServer server, String name) {
        // Searches the folders array of the server's material record 1, across all batches, and
        // returns the first match's id.
        for (JsonElement folder : server.studyMaterial(1).getAsJsonArray("folders")) {
            if (name.equals(folder.getAsJsonObject().get("name").getAsString())) return folder.getAsJsonObject().get("id").getAsInt();
        }
        return -1;
    }

    /** The names of a batch's files (batch 0: the free material), wherever they are filed. */
    public static List<String> fileNames(StubServer server, int batchId) {
        List<String> names = new ArrayList<>();
        for (JsonElement file : server.studyMaterial(1).getAsJsonArray("files")) {
            // Free material files carry batchId 0, so batch 0 selects them.
            if (file.getAsJsonObject().get("batchId").getAsInt() == batchId) names.add(file.getAsJsonObject().get("name").getAsString());
        }
        return names;
    }

    /** The tag names of the org's folder with this name. */
    public static List<String> folderTags(StubServer server, String name) {
        List<String> tags = new ArrayList<>();
        // Every folder with the name contributes, so folders sharing a name would merge their
        // tags.
        for (JsonElement folder : server.studyMaterial(1).getAsJsonArray("folders")) {
            JsonObject json = folder.getAsJsonObject();
            if (!name.equals(json.get("name").getAsString())) continue;
            for (JsonElement tag : json.getAsJsonArray("tags")) tags.add(tag.getAsString());
        }
        return tags;
    }

    // endregion
}
