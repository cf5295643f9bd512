/*
 * Downloads the URL given as the first execute argument into folderPath/fileName while showing a
 * horizontal progress dialog. onPreExecute runs on the UI thread: it shows the dialog and creates
 * the folder if it is missing. doInBackground streams the body in 1024-byte chunks and publishes a
 * percentage after each chunk. onPostExecute dismisses the dialog and hands the listener the file
 * path on success or null on failure. The context must be able to host a dialog.
 */
package com.dorvilix.repost.common.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dorvilix.repost.common.listener.FileListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileUtils extends AsyncTask<String, Integer, String> {
    private Context mContext;
    private String mFolderPath;
    private String mFilePath;
    private ProgressDialog mDialog;
    /**
     * Taken from the response's Content-Length and used as the divisor for progress.
     */
    private int totalFileSize = 0;
    private int downloadedSize = 0;
    private FileListener mListener;
    private File download_path;

    public FileUtils(Context context, String folderPath, String fileName, FileListener listener){
        mContext = context;
        mFolderPath = folderPath;
        mListener = listener;
        mFilePath = folderPath + "/" + fileName;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mDialog = new ProgressDialog(mContext);
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.show();
        download_path = new File(mFolderPath);
    if(!download_path.exists()) {
        // The mkdirs result is ignored. If the folder still does not exist, creating the
        // FileOutputStream throws an IOException and the task returns null.
        download_path.mkdirs();
    }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        mDialog.setProgress(progress[0]);
    }

    @Override
    protected String doInBackground(String... params) {
        File file = new File(mFilePath);
        HttpURLConnection conn = null;
        URL url;
        InputStream is = null;
        FileOutputStream fos  = null;
        String result = null; // stays null when the download fails
        try {
            url = new URL(params[0]);
            conn = (HttpURLConnection)url.openConnection();
            conn.connect();
            fos = new FileOutputStream(file);
            is = conn.getInputStream();
            // Reset for each run, so the progress percentage covers only this download.
            totalFileSize = conn.getContentLength();
            downloadedSize = 0;
            int buffer_size = 1024;
            byte[] data = new byte[buffer_size];

            int bytes;
            while ((bytes = is.read(data)) > 0) {
                fos.write(data, 0, bytes);
                downloadedSize += bytes;
                // Example: with a Content-Length of 2048, the first 1024-byte chunk gives 1024 /
                // 2048 * 100 = 50, and the second gives 100.
                float progress =((float)downloadedSize / totalFileSize) * 100;
                publishProgress((int) progress);
            }
            fos.close();
            is.close();
            // Set only after the whole stream is written. Any exception before this point leaves
            // result null.
            result = mFilePath;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Always disconnects and closes both streams. Close errors are ignored, including the
            // second close of streams already closed in the try block.
            if(conn != null){
                conn.disconnect();
            }
            if(fos != null){
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
            if(is != null){
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // The dialog is dismissed before the listener runs, on success or failure alike.
        mDialog.dismiss();
        mListener.onFileTaskComplete(s);
    }
}
