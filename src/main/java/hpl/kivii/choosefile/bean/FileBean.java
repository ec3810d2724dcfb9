/*
 * Describes one file by path, name, extension, last-modified time, size and type, and travels two
 * ways: as a Parcelable through intents, and as a fastjson JSONObject from toJSON. Extension and
 * type have setters but no getters, so they are read back only from a parcel or from toJSON.
 */
package hpl.kivii.choosefile.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;

/**
 * 文件信息
 */
public class FileBean implements Parcelable {

    private String path;
    private String name;
    private String extension;
    private long lastModified;
    private long size;
    private int type;

    public FileBean() {
    }

    /**
     * Must read in the order writeToParcel writes: three strings, two longs, then an int; any
     * mismatch shifts every later field.
     */
    protected FileBean(Parcel in) {
        path = in.readString();
        name = in.readString();
        extension = in.readString();
        lastModified = in.readLong();
        size = in.readLong();
        type = in.readInt();
    }

    /**
     * Android rebuilds FileBean objects and arrays from a parcel through this field.
     */
    public static final Creator<FileBean> CREATOR = new Creator<FileBean>() {
        @Override
        public FileBean createFromParcel(Parcel in) {
            return new FileBean(in);
        }

        @Override
        public FileBean[] newArray(int size) {
            return new FileBean[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeString(extension);
        dest.writeLong(lastModified);
        dest.writeLong(size);
        dest.writeInt(type);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Keys equal the field names; null strings stay as null values, and lastModified and size go
     * in as longs.
     */
    public JSONObject toJSON() {
        JSONObject object = new JSONObject();
        object.put("path", path);
        object.put("name", name);
        object.put("extension", extension);
        object.put("lastModified", lastModified);
        object.put("size", size);
        object.put("type", type);
        return object;
    }
}
