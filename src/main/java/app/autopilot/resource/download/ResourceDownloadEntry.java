/*
 * Wraps a ResourceDownloadTask as a Task for the job queue and exposes its resource and target
 * path. canMerge treats two entries as mergeable when both the target path and the URL match;
 * TextUtils.equals counts two nulls as equal.
 */
package app.autopilot.resource.download;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.task2.Task;

import net.vallara.autopilot.core.resource.Resource;

public class ResourceDownloadEntry extends Task {

    public ResourceDownloadEntry(@NonNull Resource resource, @NonNull String targetPath) {
        super(new ResourceDownloadTask(resource, targetPath));
    }

    @Override
    public boolean canMerge(Task other) {
        if (other instanceof ResourceDownloadEntry) {
            ResourceDownloadEntry otherResEntry = (ResourceDownloadEntry) other;
            return TextUtils.equals(getTargetPath(), otherResEntry.getTargetPath())
                    && TextUtils.equals(getResource().getUrl(), otherResEntry.getResource().getUrl());
        }
        return false;
    }

    public final Resource getResource() {
        // Casts the inherited group field, so this depends on group holding a
        // ResourceDownloadTask.
        return ((ResourceDownloadTask) group).getResource();
    }

    public final String getTargetPath() {
        return ((ResourceDownloadTask) group).getTargetPath();
    }
}
