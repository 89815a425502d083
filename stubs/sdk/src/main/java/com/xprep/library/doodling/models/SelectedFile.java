// Stand-in for the doodling image editor library (com.xprep.library.doodling, not published): only the members this app calls.
package com.xprep.library.doodling.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/** An image handed to the editor: its file path and, when picked, its content URI. */
public class SelectedFile implements Parcelable {

    private final String path;
    private final Uri uri;

    public SelectedFile(String path, Uri uri) {
        this.path = path;
        this.uri = uri;
    }

    protected SelectedFile(Parcel in) {
        path = in.readString();
        uri = in.readParcelable(Uri.class.getClassLoader());
    }

    public static final Creator<SelectedFile> CREATOR = new Creator<SelectedFile>() {
        @Override
        public SelectedFile createFromParcel(Parcel in) {
            return new SelectedFile(in);
        }

        @Override
        public SelectedFile[] newArray(int size) {
            return new SelectedFile[size];
        }
    };

    /** The file path. */
    public String b() {
        return path;
    }

    /** The content URI, or null. */
    public Uri c() {
        return uri;
    }

    /** The file path (the name the homework screens read it by). */
    public String getFilePath() {
        return path;
    }

    /** The content URI, or null. */
    public Uri getUri() {
        return uri;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeParcelable(uri, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
