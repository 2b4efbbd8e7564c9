/*
 * Manages downloaded resource files under Resource.getBaseDir. It queues missing files for
 * download into a named folder, deletes files no longer listed, removes whole folders and lists
 * the existing ones. A singleton holds the app context and a TaskDispatcher job queue, both set by
 * init, which must run first. Each queued entry is tagged with its folder so that clearResource
 * can cancel it.
 */
package app.autopilot.resource.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.autopilot.config.TaskExecutor;
import app.task2.Task;
import app.task2.TaskDispatcher;
import app.task2.TaskListener;
import app.etl.params.AdError;
import app.etl.params.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.vallara.autopilot.core.resource.Resource;

public class ResourceCacheManager {
    /**
     * Null until init runs, and also the flag that stops init from running twice.
     */
    public Context appContext = null;
    public TaskDispatcher jobQueue;

    @SuppressLint("StaticFieldLeak")
    public final static ResourceCacheManager INSTANCE = new ResourceCacheManager();

    public static ResourceCacheManager getInstance() {
        return INSTANCE;
    }

    public ResourceCacheManager() {
    }

    public void init(Context context) {
        // Later calls are ignored, so the first context stays in use and the queue is created only
        // once.
        if (this.appContext != null) {
            return;
        }
        this.appContext = context;
        jobQueue = new TaskDispatcher(4);
    }

    /**
     * Returns at once and runs downloadResources on TaskExecutor.
     */
    public void preload(@NonNull final List<Resource> resources, final String resourceDirPath, final Runnable callback) {
        TaskExecutor.postConcurrent(new Runnable() {
            @Override
            public void run() {
                downloadResources(resources, resourceDirPath, callback);
            }
        });
    }

    /**
     * this method must run in task queue
     */
    public final void downloadResources(@NonNull final List<Resource> resources, final String resourceDirPath, final Runnable callback) {
        if (TextUtils.isEmpty(resourceDirPath)) {
            return;
        }
        // Works in <base dir>/<resourceDirPath>. If that folder is missing and cannot be created,
        // nothing is queued.
        File baseFile = new File(Resource.getBaseDir(appContext), resourceDirPath);
        if (!baseFile.exists()) {
            if (!baseFile.mkdirs()) {
                return;
            }
        }
        final Set<Task> pendingTasks = new HashSet<>();
        for (final Resource resource : resources) {

            // Resources whose path type is 2 are never downloaded here.
            if (resource.getFilePathType() == 2)
                continue;

            final File targetFile = new File(resource.getTargetFilePath());
            // An existing target counts as cached. ResourceDownloadTask renames into this path
            // only after a verified download.
            if (!targetFile.exists()) {
                final ResourceDownloadEntry entry = new ResourceDownloadEntry(resource, targetFile.getPath());
                entry.setListener(new TaskListener() {
                    @Override
                    public void onSuccess(Task task) {
                        // The callback runs once the set empties on a success. Failed or cancelled
                        // entries stay in the set and keep it from running, and a call with
                        // nothing to download never runs it.
                        pendingTasks.remove(entry);
                        if (pendingTasks.isEmpty() && callback != null) {
                            callback.run();
                        }
                        Logger.debug("Autopilot-Resource", "Download resource(" + resource.getUrl() + ") to file(" + targetFile.getPath() + ") succeed");
                    }

                    @Override
                    public void onFailure(Task task, AdError error) {
                        Logger.debug("Autopilot-Resource", "Download resource(" + resource.getUrl() + ") to file(" + targetFile.getPath() + ") failed : " + error);
                    }

                    @Override
                    public void onCancel(Task task) {
                    }
                });
                // The folder tag lets clearResource cancel these entries. Adding the entry before
                // submit means the listener's remove can find it.
                entry.setTag(resourceDirPath);
                pendingTasks.add(entry);
                jobQueue.submit(entry);

            }
        }
    }

    /**
     * @param dirPath 本category下所有配置下发的资源
     */
    public final boolean clearChildPaths(HashSet<String> pathSet, File dirPath) {
        File[] files;

        // Deletes only plain files directly inside dirPath whose absolute path is not in pathSet,
        // and leaves subfolders alone. A dirPath that is missing or is not a folder is left
        // untouched. A failed delete is only logged, and true is returned in every case.
        if (dirPath.exists() && dirPath.isDirectory()) {
            files = dirPath.listFiles();
        } else {
            return true;
        }

        for (File file : files) {
            if (file.isFile()) {
                if (!pathSet.contains(file.getAbsolutePath())) {
                    Logger.debug("Autopilot-Resource", "clearChildPathResources file = " + file.getAbsolutePath());
                    if (!file.delete()) {
                        Logger.error("Autopilot-Resource", "clearChildPathResources fail file = " + file.getAbsolutePath());
                    }
                }
            }
        }

        return true;
    }

    /**
     * 删除所有本地硬盘中多余的Asset内容，释放硬盘空间
     */
    public boolean clearUselessCache(List<Resource> fullResources) {
        // A file is kept only if its absolute path exactly equals some resource's target path.
        // Resources with an empty path protect no file.
        HashSet<String> fullResourcePathSet = new HashSet<>();
        for (Resource resource : fullResources) {
            if (!TextUtils.isEmpty(resource.getTargetFilePath())) {
                fullResourcePathSet.add(resource.getTargetFilePath());
            }
        }

        boolean ret = true;

        File baseDir = new File(Resource.getBaseDir(appContext));

        if (baseDir.exists()) {
            // Only one level below each child is cleaned. For a file lying directly in the base
            // dir, clearChildPaths finds no folder and returns true, so such files are kept.
            for (File childPath : baseDir.listFiles()) {
                if (!clearChildPaths(fullResourcePathSet, childPath)) {
                    ret = false;
                    Logger.error("Autopilot-Resource", "clearUselessResourceCache fail path = " + childPath.getAbsolutePath());
                }
            }
        }

        return ret;
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty folder. The delete
     * results are ignored.
     */
    public final void deleteRecursively(File f) {
        if (f.isDirectory()) {
            for (File f2 : f.listFiles()) {
                deleteRecursively(f2);
            }
        }
        f.delete();
    }

    public void clearResource(final String resourceDirPath) {
        TaskExecutor.postConcurrent(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(resourceDirPath)) {
                    return;
                }
                // Cancels the folder's tagged entries before deleting the folder and everything in
                // it.
                jobQueue.cancelByTag(resourceDirPath);
                File baseFile = new File(Resource.getBaseDir(appContext), resourceDirPath);
                deleteRecursively(baseFile);
            }
        });
    }

    public ArrayList<String> listResourceFolders() {
        // Returns folder names, not paths. A missing base dir gives an empty list.
        ArrayList<String> folderList = new ArrayList<>();
        File baseDir = new File(Resource.getBaseDir(appContext));
        if (baseDir.exists()) {
            File[] subFileArray = baseDir.listFiles();
            for (File subFile : subFileArray) {
                if (subFile.exists() && subFile.isDirectory()) {
                    folderList.add(subFile.getName());
                }
            }
        }
        Logger.debug("Autopilot-Resource", "scanResourceFolders folders = " + folderList.toString());
        return folderList;
    }
}
