package co.valmera.app.data.model.notices.history;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.File;

/**
 * A file attached to a message, homework or resource. url is where the server keeps it;
 * localPath is the picked file (a path or a content/file URI) while it is not uploaded yet.
 * isUploaded: AppConstants.STATUS YES once on the server, 2 when the upload failed.
 */
public class Attachment implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("url")
    private String url = "";

    @SerializedName("fileName")
    private String fileName;

    @SerializedName("fileType")
    private String fileType;

    @SerializedName("size")
    private long size;

    private String localPath;

    private int isUploaded;

    public Attachment() {
    }

    protected Attachment(Parcel in) {
        id = in.readInt();
        url = in.readString();
        fileName = in.readString();
        fileType = in.readString();
        size = in.readLong();
        localPath = in.readString();
        isUploaded = in.readInt();
    }

    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(url);
        dest.writeString(fileName);
        dest.writeString(fileType);
        dest.writeLong(size);
        dest.writeString(localPath);
        dest.writeInt(isUploaded);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getIsUploaded() {
        return isUploaded;
    }

    public void setIsUploaded(int isUploaded) {
        this.isUploaded = isUploaded;
    }

    /** The local file as a URI: a URI string as it is, a plain path as a file URI; null if none. */
    public Uri getPathUri() {
        if (localPath == null || localPath.isEmpty()) return null;
        return localPath.contains("://") ? Uri.parse(localPath) : Uri.fromFile(new File(localPath));
    }
}
