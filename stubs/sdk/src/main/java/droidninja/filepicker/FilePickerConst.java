// Stand-in for the droidninja FilePicker library (not served by Maven Central): only the members this app calls.
package droidninja.filepicker;

/** Request codes and result keys of the picker. */
public final class FilePickerConst {

    public static final int REQUEST_CODE_PHOTO = 233;
    /** The picked items, an ArrayList of Uri in the result intent. */
    public static final String KEY_SELECTED_MEDIA = "SELECTED_PHOTOS";
    public static final int REQUEST_CODE_DOC = 234;
    /** The picked documents, an ArrayList of Uri in the result intent. */
    public static final String KEY_SELECTED_DOCS = "SELECTED_DOCS";

    private FilePickerConst() {
    }
}
