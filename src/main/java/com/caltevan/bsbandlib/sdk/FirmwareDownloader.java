/*
 * Downloads a file from a URL on whatever thread calls run, saves it under a "download"
 * subdirectory of the given base directory, and reports through the listener: content length
 * first, then progress fractions, then either the saved file or an error. With the encrypted flag
 * set, the whole body is gathered in memory, decrypted with AES using a key read from the JNI
 * helper's configuration, and written in one go; otherwise each chunk is written as soon as it is
 * read. The connection, streams and byte count are instance fields, so each instance serves a
 * single run.
 */
package com.caltevan.bsbandlib.sdk;

import com.caltevan.bsbandlib.support.AesCipher;
import com.caltevan.bsbandlib.support.Logger;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class FirmwareDownloader implements Runnable {

    // URL
    private URL url;
    private String urlString;

    // Connection
    private URLConnection connection;
    private InputStream inputStream;

    // Output
    private OutputStream outputStream;
    private String saveDir;

    private int contentLength = 0;
    /**
     * Kept as a float so that dividing by contentLength gives a fraction, e.g. 4096 bytes of 16384
     * reports 0.25.
     */
    private float downloadedBytes = 0;

    private DownloadListener2 listener;
    private boolean encrypted=false;
    private static final String TAG = "FirmwareDownloadRequest";

    public FirmwareDownloader(String url, String baseDir, boolean encrypted, DownloadListener2 listener) {
        this.encrypted=encrypted;
        this.urlString = url;
        // A base directory of "/data/app" gives "/data/app/download/".
        this.saveDir = baseDir + "/download/";
        this.listener = listener;

    }

    @Override
    public void run() {

        try {
            //file path where access the internet
            url = new URL(urlString);

            //connect to the server
            connection = url.openConnection();
            //get the incoming data
            inputStream = connection.getInputStream();

            // Get the length of file
            this.contentLength = connection.getContentLength();

            // Error, then exit
            if (contentLength <= 0) {
                // A length of zero, or -1 when the server sends none, ends the run here:
                // onContentLength is not called and no file is created.
                listener.onError();
                inputStream.close();
            } else {

                listener.onContentLength(contentLength);
                //创建文件夹
                File file = new File(saveDir);
                if (!file.exists())
                    file.mkdir();
                //get the file name
                String fileName = urlString.substring(urlString.lastIndexOf("/"));
                if (saveDir.lastIndexOf("/") != saveDir.length() - 1) {
                    saveDir += '/';
                }
                fileName = saveDir + fileName;

                int len = contentLength;

                Logger.info(TAG, "fileName=" + fileName + " len=" + len);

                file = new File(fileName);
                if (file.exists()) {
                    // The sequence : DELETE -> CREATE
                    file.delete();
                }

                outputStream = new FileOutputStream(file);
                // The buffer is 8192 bytes, or the whole file size when that is smaller, e.g. 3000
                // bytes for a 3000-byte file.
                byte[] buffer = new byte[Math.min(len, 8192)];

                //read buffer from server
                int length = 0;
                //加密下载回来的文件decrypt
                byte[] allData=null;
                // Each chunk is appended by allocating an array of the combined length and copying
                // both parts, so all downloaded bytes are in memory when decryption starts.
                if(encrypted){
                    while ((length = inputStream.read(buffer)) > 0) {
                        Logger.verbose(TAG, "len=" + length + " total=" + len);
                        downloadedBytes += length;
                        listener.onProgress(downloadedBytes/contentLength);
                        if(allData==null){
                            allData=new byte[length];
                            System.arraycopy(buffer,0,allData,0,length);
                        }else{
                            byte[] tempData=new byte[allData.length+length];
                            System.arraycopy(allData,0,tempData,0,allData.length);
                            System.arraycopy(buffer,0,tempData,allData.length,length);
                            allData=tempData;
                        }


                    }
                    // A null result from decrypt counts as failure: the error is reported, both
                    // streams are closed and onDownloaded is not called.
                    byte[] decryptedData=AesCipher.decrypt(BSBandJniHelper.getInstance().getConfigValue(
                            BSBandJniHelper.ConfigKey.CONFIG_JNI_KEY_AES256_KEY_DOWNLOAD),allData);
                    if(decryptedData!=null) {
                        int dataLen = decryptedData.length;
                        outputStream.write(decryptedData, 0, dataLen);
                    }else{
                        listener.onError();
                        closeQuietly(outputStream);
                        closeQuietly(inputStream);
                        return;
                    }
                }else{
                    while ((length = inputStream.read(buffer)) > 0) {
                        Logger.verbose(TAG, "len=" + length + " total=" + len);
                        downloadedBytes += length;
                        // Progress is reported after the count is updated but before that chunk is
                        // written to the file.
                        listener.onProgress(downloadedBytes/contentLength);


                        outputStream.write(buffer, 0, length);

                    }
                }
                //the download of file is over
                outputStream.close();

                //close the in_stream
                inputStream.close();
                // Called only after both streams are closed, so the file is complete when the
                // listener receives it.
                listener.onDownloaded(file);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // Thrown by the URL constructor before any connection or stream exists, so there is
            // nothing to close here.
            listener.onError();
        } catch (IOException io) {
            io.printStackTrace();
            // Either stream may still be null here, depending on where the failure happened;
            // closeQuietly skips nulls.
            closeQuietly(outputStream);
            closeQuietly(inputStream);
            listener.onError();
        }
    }

    /**
     * Ignores null and swallows close failures, so cleanup on an error path cannot throw past the
     * listener's onError call.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }


    /**
     * Callbacks for download length, progress, completion and errors.
     *
     */
    public interface DownloadListener2 {
        //compulate file length
        public void onContentLength(int contentLength);
        //when the progress is ready to update
        public void onProgress(float progress);
        //when the download is over
        public void onDownloaded(File file);
        //when the error occuring
        public void onError();
    }
}
