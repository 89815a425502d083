// Stand-in for the droidninja FilePicker library (not served by Maven Central): only the members this app calls.
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;

import droidninja.filepicker.models.sort.SortingTypes;

/**
 * Opens the picker (FilePickerActivity) for a result with REQUEST_CODE_PHOTO. The settings of one
 * pick are cleared once it is opened.
 */
public class FilePickerBuilder {

    public static final FilePickerBuilder instance = new FilePickerBuilder();

    private int maxCount = 1;
    private int theme;
    private boolean cameraSupport;
    private SortingTypes sortingType = SortingTypes.NONE;

    public FilePickerBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public FilePickerBuilder setActivityTheme(int theme) {
        this.theme = theme;
        return this;
    }

    public FilePickerBuilder enableCameraSupport(boolean enabled) {
        this.cameraSupport = enabled;
        return this;
    }

    public FilePickerBuilder sortDocumentsBy(SortingTypes type) {
        this.sortingType = type;
        return this;
    }

    public void pickPhoto(Activity context) {
        Intent intent = new Intent(context, FilePickerActivity.class)
                .putExtra(FilePickerActivity.EXTRA_MAX_COUNT, maxCount)
                .putExtra(FilePickerActivity.EXTRA_THEME, theme)
                .putExtra(FilePickerActivity.EXTRA_CAMERA, cameraSupport)
                .putExtra(FilePickerActivity.EXTRA_SORT, sortingType.name());
        maxCount = 1;
        theme = 0;
        cameraSupport = false;
        sortingType = SortingTypes.NONE;
        context.startActivityForResult(intent, FilePickerConst.REQUEST_CODE_PHOTO);
    }
}
