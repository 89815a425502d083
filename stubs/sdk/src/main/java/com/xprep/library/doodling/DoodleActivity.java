// Stand-in for the doodling image editor library (com.xprep.library.doodling, not published): only the members this app calls.
package com.xprep.library.doodling;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.xprep.library.doodling.models.SelectedFile;

import java.util.ArrayList;

/**
 * The image editor's screen. This stand-in draws nothing: it hands the images of
 * "FILE_PATHS_LIST" back unchanged as "EDITED_IMAGE_PATHS", with "IS_MORE_IMAGES_REQUEST" false,
 * as the editor does when the user sends without drawing.
 */
public class DoodleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<SelectedFile> files = getIntent().getParcelableArrayListExtra("FILE_PATHS_LIST");
        Intent result = new Intent();
        result.putParcelableArrayListExtra("EDITED_IMAGE_PATHS", files != null ? files : new ArrayList<>());
        result.putExtra("IS_MORE_IMAGES_REQUEST", false);
        setResult(RESULT_OK, result);
        finish();
    }
}
