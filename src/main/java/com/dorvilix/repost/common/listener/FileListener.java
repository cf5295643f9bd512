/*
 * Callback that FileUtils uses to pass on the downloaded file's full path, or null.
 */
package com.dorvilix.repost.common.listener;

public interface FileListener {
    void onFileTaskComplete(String file_fullpath);
}
