/*
 * Downloads one resource URL to a target path. The body goes to a temporary file beside the
 * target, which is checked for HTTP success and, when a checksum is set, for its MD5, then renamed
 * into place. Each outcome the listener receives ends in succeed or fail, and cancel also stops
 * the request in flight.
 */
package app.autopilot.resource.download;

import android.text.TextUtils;

import app.http.request2.HttpRequest;
import app.task2.TaskGroup;
import app.etl.params.AdError;
import app.pet.config.Hashes;

import java.io.File;

import net.vallara.autopilot.core.resource.Resource;

public class ResourceDownloadTask extends TaskGroup {

    public Resource resource;
    public String targetPath;

    /**
     * Set by execute, so a cancel before execute cancels only the group.
     */
    public HttpRequest downloader;

    public ResourceDownloadTask(Resource resource, String targetPath) {
        this.resource = resource;
        this.targetPath = targetPath;
    }

    @Override
    public void cancel() {
        if (downloader != null) {
            downloader.cancel();
        }
        super.cancel();
    }

    @Override
    public void execute() {
        if (TextUtils.isEmpty(resource.getUrl())) {
            fail(new AdError(-1, "Resource's url is empty"));
            return;
        }

        downloader = new HttpRequest(resource.getUrl());
        // download into a temporary file first, then rename it to the target path
        final File tmpFile = new File(targetPath + ".resource_download_tmp");
        downloader.setDownloadFile(tmpFile);
        downloader.setResponseListener(new HttpRequest.ResponseListener() {
            @Override
            public void onSuccess(HttpRequest request) {
                AdError error = null;
                if (!request.isSuccessful()) {
                    error = new AdError(-1, "download failed with response code '" + request.getStatusCode() + "'");
                } else if (!TextUtils.isEmpty(resource.getChecksum()) && !TextUtils.equals(resource.getChecksum(), Hashes.md5File(tmpFile.getAbsolutePath()))) {
                    error = new AdError(-1, "The download file's md5 != checksum(" + resource.getChecksum() + ")");
                } else {
                    File targetFile = new File(targetPath);
                    boolean renameSucceed = tmpFile.renameTo(targetFile);
                    if (renameSucceed) {
                        succeed();
                        return;
                    } else {
                        error = new AdError(-1, "Rename from (" + tmpFile.getAbsolutePath() + ") to (" + targetPath + ") failed");
                    }
                }
                // Reached on a bad status, a checksum mismatch or a failed rename, so the leftover
                // temp file is removed before failing. onFailure passes the request's error
                // straight through.
                tmpFile.delete();
                fail(error);
            }

            @Override
            public void onFailure(HttpRequest request, AdError error) {
                fail(error);
            }
        });
        downloader.startOnNewHandler();
    }

    public Resource getResource() {
        return resource;
    }

    public String getTargetPath() {
        return targetPath;
    }
}
