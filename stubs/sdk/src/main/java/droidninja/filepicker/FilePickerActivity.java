// Stand-in for the droidninja FilePicker library (not served by Maven Central): only the members this app calls.
package droidninja.filepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Lets the system's document picker choose the images (or, with EXTRA_DOCS, any files) and hands
 * them back as the library does: an ArrayList of Uri under KEY_SELECTED_MEDIA (KEY_SELECTED_DOCS),
 * at most the asked count.
 */
public class FilePickerActivity extends Activity {

    static final String EXTRA_MAX_COUNT = "EXTRA_MAX_COUNT";
    static final String EXTRA_THEME = "EXTRA_THEME";
    static final String EXTRA_CAMERA = "EXTRA_CAMERA";
    static final String EXTRA_SORT = "EXTRA_SORT";
    static final String EXTRA_SELECTED = "EXTRA_SELECTED";
    /** Documents (any file, answered under KEY_SELECTED_DOCS) instead of images. */
    static final String EXTRA_DOCS = "EXTRA_DOCS";
    private static final int REQUEST_SYSTEM_PICKER = 1;

    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, 1);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                    .setType(getIntent().getBooleanExtra(EXTRA_DOCS, false) ? "*/*" : "image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
            startActivityForResult(pick, REQUEST_SYSTEM_PICKER);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<Uri> picked = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount() && picked.size() < maxCount; i++) picked.add(clip.getItemAt(i).getUri());
            } else if (data.getData() != null) {
                picked.add(data.getData());
            }
        }
        if (picked.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            String key = getIntent().getBooleanExtra(EXTRA_DOCS, false) ? FilePickerConst.KEY_SELECTED_DOCS : FilePickerConst.KEY_SELECTED_MEDIA;
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(key, picked));
        }
        finish();
    }
}
