/*
 * Robolectric tests drive the study-material list and the folder editor together, through creating
 * a folder, renaming and retagging one, and refusing a save with no name. Each flow opens the list
 * with the shared helpers from StudyMaterialActivityTest, then takes the intent the list started
 * and builds NewFolderActivity from it by hand. Tags are chosen through a real SelectTagsActivity
 * in pickTags. Results are read back from the test server and from the activity result, and then
 * fed back to the list with receiveResult. The setup logs in and creates two tags before every
 * test.
 */
package co.valmera.app.ui.common.freeresources.studymaterial.newfolder;

import static co.valmera.app.ui.common.freeresources.studymaterial.StudyMaterialActivityTest.folder;
import static co.valmera.app.ui.common.freeresources.studymaterial.StudyMaterialActivityTest.folderId;
import static co.valmera.app.ui.common.freeresources.studymaterial.StudyMaterialActivityTest.folderTags;
import static co.valmera.app.ui.common.freeresources.studymaterial.StudyMaterialActivityTest.fragment;
import static co.valmera.app.ui.common.freeresources.studymaterial.StudyMaterialActivityTest.list;
import static co.valmera.app.ui.common.freeresources.studymaterial.StudyMaterialActivityTest.open;
import static co.valmera.app.ui.common.freeresources.studymaterial.StudyMaterialActivityTest.optionTitled;
import static co.valmera.app.ui.common.freeresources.studymaterial.StudyMaterialActivityTest.pickFromRowMenu;
import static co.valmera.app.ui.common.freeresources.studymaterial.StudyMaterialActivityTest.row;
import static co.valmera.app.ui.common.freeresources.studymaterial.StudyMaterialActivityTest.rows;
import static co.valmera.app.ui.common.freeresources.studymaterial.StudyMaterialActivityTest.tag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import co.valmera.app.AppTestBase;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.ui.common.freeresources.selecttags.SelectTagsActivity;
import co.valmera.app.ui.common.freeresources.studymaterial.StudyMaterialActivity;
import co.valmera.vs.R;

/** A study-material folder is created, or edited, with its name and tags. */
public class NewFolderActivityTest extends AppTestBase {

    /**
     * Id of the "Formulas" tag made in setup; the edit test attaches it to the folder it seeds, so
     * that the tag shows up prefilled in the editor.
     */
    private int formulas;

    @Before
    public void logInAsAshaWithTags() {
        login("9000000001");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only the "Formulas" id is kept; "Revision" is only ever picked by name in the tag
        // selector.
        formulas = tag(dataManager, "Formulas");
        tag(dataManager, "Revision");
    }

    @Test
    public void folderAddedFromTheListIsCreatedWithThePickedTag() {
        StudyMaterialActivity material = open(freeRoot());
        material.findViewById(R.id.add_button).performClick();
        // Drains the main looper so the add menu is on screen before optionTitled looks up the
        // "new folder" entry in the list's fragment.
        shadowOf(Looper.getMainLooper()).idle();
        optionTitled(fragment(material), app.getString(R.string.label_study_material_add_new_folder)).performClick();
        Intent newFolderIntent = shadowOf(material).getNextStartedActivity();
        // The list opens the editor with type 1 for a new folder; the edit path below passes 4,
        // and the toolbar title differs between the two.
        assertEquals(1, newFolderIntent.getIntExtra("PARAM_TYPE", -1));
        // Robolectric records the started intent but does not launch it, so the editor is built
        // here from that exact intent.
        NewFolderActivity screen = Robolectric.buildActivity(NewFolderActivity.class, newFolderIntent).setup().get();
        assertEquals(app.getString(R.string.new_folder), screen.getSupportActionBar().getTitle().toString());

        screen.binding.etFolderName.setText("Algebra");
        pickTags(screen, "Formulas");
        assertEquals("Formulas", screen.binding.tvCategories.getText().toString());
        // Menu item option_1 is the save action on both the editor and the tag selector.
        shadowOf(screen).clickMenuItem(R.id.option_1);

        // folderId gives -1 when the server has no folder by that name.
        assertTrue(folderId(server, "Algebra") != -1);
        assertEquals(List.of("Formulas"), folderTags(server, "Algebra"));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The list only refreshes when it receives the editor's result; after idling, each row
        // reads as "name [tags]".
        shadowOf(material).receiveResult(newFolderIntent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rows(list(material)).contains("Algebra [Formulas]"));
    }

    @Test
    public void folderEditedFromTheListGetsItsNewNameAndTags() {
        folder(dataManager, server, "Geometry", 0, 0, formulas);
        StudyMaterialActivity material = open(freeRoot());
        // The row is found by its rendered text rather than a fixed index, so other seeded folders
        // do not shift it.
        int position = rows(list(material)).indexOf("Geometry [Formulas]");
        pickFromRowMenu(row(list(material), position), R.id.iv_folder_options, R.id.option_1);
        Intent editIntent = shadowOf(material).getNextStartedActivity();
        assertEquals(4, editIntent.getIntExtra("PARAM_TYPE", -1));
        NewFolderActivity screen = Robolectric.buildActivity(NewFolderActivity.class, editIntent).setup().get();
        assertEquals(app.getString(R.string.edit_folder), screen.getSupportActionBar().getTitle().toString());
        assertEquals("Geometry", screen.binding.etFolderName.getText().toString());
        assertEquals("Formulas", screen.binding.tvCategories.getText().toString());

        screen.binding.etFolderName.setText("Geometry II");
        pickTags(screen, "Revision");
        shadowOf(screen).clickMenuItem(R.id.option_1);

        // The old name is gone from the server, which shows the folder was renamed in place rather
        // than copied.
        assertEquals(-1, folderId(server, "Geometry"));
        assertEquals(List.of("Revision"), folderTags(server, "Geometry II"));
        // The edit result carries the new name and the new tag list back to the caller as extras.
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("Geometry II", result.getStringExtra("PARAM_FOLDER_NAME"));
        ArrayList<NameId> tags = result.getParcelableArrayListExtra("PARAM_FOLDER_TAGS");
        assertEquals(1, tags.size());
        assertEquals("Revision", tags.get(0).getName());
    }

    @Test
    public void emptyNameIsRefused() {
        // The new-folder intent is built by hand, with no name typed into it.
        NewFolderActivity screen = Robolectric.buildActivity(NewFolderActivity.class, new Intent(app, NewFolderActivity.class)
                .putExtra("PARAM_TYPE", 1).putExtra("PARAM_BATCH_RESOURCE_ID", -1).putExtra("PARAM_PARENT_FOLDER", 0)).setup().get();
        // The folder count is taken before saving, so an unchanged count afterwards shows nothing
        // was created.
        int folders = server.studyMaterial(1).getAsJsonArray("folders").size();

        shadowOf(screen).clickMenuItem(R.id.option_1);

        assertEquals(folders, server.studyMaterial(1).getAsJsonArray("folders").size());
        assertFalse(screen.isFinishing());
    }

    private Intent freeRoot() {
        // Opens the free study-material list at its root, which has id 0.
        return new Intent(app, StudyMaterialActivity.class).putExtra("PARAM_FOLDER_NAME", "Study material")
                .putExtra("PARAM_ID", 0).putExtra("PARAM_IS_FREE_RESOURCE", true);
    }

    /** Opens the tag selector from the screen, leaves exactly the named tag ticked and comes back. */
    private void pickTags(NewFolderActivity screen, String tagName) {
        screen.binding.btnAddTags.performClick();
        Intent selectIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(SelectTagsActivity.class.getName(), selectIntent.getComponent().getClassName());
        SelectTagsActivity select = Robolectric.buildActivity(SelectTagsActivity.class, selectIntent).setup().get();
        RecyclerView tags = select.findViewById(R.id.rv_tags);
        // A checkbox is clicked only when its state differs from "is the wanted tag", so stale
        // ticks are cleared; in the edit test, Formulas comes in ticked and is clicked off, while
        // Revision is clicked on.
        for (int i = 0; i < tags.getAdapter().getItemCount(); i++) {
            CheckBox check = row(tags, i).findViewById(R.id.cb_tag);
            if (check.isChecked() != tagName.contentEquals(check.getText())) check.performClick();
        }
        shadowOf(select).clickMenuItem(R.id.option_1);
        // The selector's own result code and intent are forwarded, because Robolectric does not
        // route results between activities by itself.
        shadowOf(screen).receiveResult(selectIntent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }
}
