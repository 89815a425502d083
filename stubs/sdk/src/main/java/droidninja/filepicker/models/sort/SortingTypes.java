// Stand-in for the droidninja FilePicker library (not served by Maven Central): only the members this app calls.
package droidninja.filepicker.models.sort;

/** How the picker orders documents. */
public enum SortingTypes {
    NAME, NONE
}
