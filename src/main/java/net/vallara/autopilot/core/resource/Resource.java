/*
 * Resolves a configured file resource (a URL plus a checksum) to a local path and carries it
 * across processes as a Parcelable FileLocation. createResource reads "value", "checksum" and
 * "type" from JSON, maps "local" to location type 2 and anything else to type 1, and builds a
 * Resource only when the URL is non-empty. For type 1 the constructor derives the download target
 * as base dir, then config ID, then checksum plus extension, and sets filePath only if that file
 * already exists. The base directory is computed once per process and cached in sBaseDirPath.
 */
package net.vallara.autopilot.core.resource;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import app.autopilot.config.JsonUtils;

import autopilot.FileLocation;

import java.io.File;

public class Resource extends FileLocation implements Parcelable {

    /**
     * Null until the first getBaseDir call, which fills it for the rest of the process.
     */
    public static String sBaseDirPath = null;

    public static final Parcelable.Creator<Resource> CREATOR = new Parcelable.Creator<Resource>() {
        @Override
        public Resource createFromParcel(Parcel source) {
            return new Resource(source);
        }

        @Override
        public Resource[] newArray(int size) {
            return new Resource[size];
        }
    };

    public String url;
    public String checksum;
    public String targetFilePath;

    public Resource(Context context, String resourceConfigID, String resourceURL, String resourceChecksum, int fileLocationType) {
        // filePath starts empty and is filled in by the branches below.
        super("", fileLocationType);

        url = resourceURL;
        checksum = resourceChecksum;

        // A missing checksum or URL leaves both paths empty. The URL-only createResource passes an
        // empty checksum, so its resources always take this branch, and a local resource also
        // needs a checksum to get a path.
        if (TextUtils.isEmpty(checksum) || TextUtils.isEmpty(url)) {
            targetFilePath = "";
            filePath = "";
        } else if (fileLocationType == 2) {
            // type 2 resources are resolved under "autopilot/resource/" and are not stored on disk
            filePath = "autopilot/resource/" + getUrl();
            targetFilePath = "";
        } else {
            File resourceDir = new File(getBaseDir(context), resourceConfigID);
            // For example, checksum "abc" and a URL ending in "img.png" give the file name
            // "abc.png" inside the config ID's folder.
            String resourceFileName = checksum + getExtension(resourceURL);
            File resourceFile = new File(resourceDir, resourceFileName);
            targetFilePath = resourceFile.getAbsolutePath();
            // Whether the file exists is checked only here, so a file downloaded later does not
            // update filePath on this instance.
            filePath = resourceFile.exists() ? targetFilePath : "";
        }
    }

    @Nullable
    public static Resource createResource(Context context, String resourceConfigID, JsonObject fileLocation) {
        String url = JsonUtils.getStringField(fileLocation, "value");
        String checksum = JsonUtils.getStringField(fileLocation, "checksum");
        String type = JsonUtils.getStringField(fileLocation, "type");

        int pathType;

        // Any type other than "local" or "remote" falls back to 1, the same as "remote".
        switch (type) {
            case "local":
                pathType = 2;
                break;
            case "remote":
                pathType = 1;
                break;
            default:
                pathType = 1;
                break;
        }

        if (!TextUtils.isEmpty(url)) {
            return new Resource(context, resourceConfigID, url, checksum, pathType);
        }

        return null;
    }

    @Nullable
    public static Resource createResource(Context context, String resourceConfigID, String url) {
        if (!TextUtils.isEmpty(url)) {
            return new Resource(context, resourceConfigID, url, "", 1);
        }

        return null;
    }

    public Resource(Parcel source) {
        // The superclass fields come first and must be read inside the super call, matching the
        // order in writeToParcel.
        super(source.readString(), source.readInt());
        url = source.readString();
        checksum = source.readString();
        targetFilePath = source.readString();
    }

    public static String getBaseDir(Context context) {
        // The first caller's context decides the path; contexts passed in later calls are ignored
        // once it is cached.
        if (sBaseDirPath == null) {
            synchronized (Resource.class) {
                if (sBaseDirPath == null) {
                    // From API 21 the no-backup files directory is used, so downloaded resources
                    // are left out of backups; older versions use the regular files directory.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        sBaseDirPath = new File(new File(context.getNoBackupFilesDir().getAbsolutePath(), "Autopilot"), "Resource").getPath();
                    } else {
                        sBaseDirPath = new File(new File(context.getFilesDir().getAbsolutePath(), "Autopilot"), "Resource").getPath();
                    }
                }
            }
        }
        return sBaseDirPath;
    }

    @VisibleForTesting()
    public static String getExtension(String url) {
        // Only the last path segment is checked, so "a/b.tar.gz" gives ".gz" and a name without a
        // dot gives an empty string.
        File file = new File(url);
        String fileName = file.getName();
        int index = fileName.lastIndexOf('.');
        if (index == -1) {
            return "";
        }

        return fileName.substring(index);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getChecksum() {
        return checksum;
    }

    public String getTargetFilePath() {
        return targetFilePath;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass's filePath and filePathType are written first, because the Parcel
        // constructor reads them inside its super call.
        dest.writeString(filePath);
        dest.writeInt(filePathType);
        dest.writeString(url);
        dest.writeString(checksum);
        dest.writeString(targetFilePath);
    }
}
