/*
 * Work starts in the constructor: a background task copies the URL's stream to one fixed cache
 * file, and the outcome is handled back on the main thread, as AsyncTask runs onPostExecute there.
 */
package com.quatezo.livetv.loader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.quatezo.livetv.listeners.FileSelectionListener;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

// Downloads a playlist into the app's cache and hands its path on; failures go to the callback.
public class UrlFileLoader {

    public interface LoadCallback {
        void onError(String error);
    }

    @SuppressLint("StaticFieldLeak")
    public UrlFileLoader(Context context, FileSelectionListener listener, String url, LoadCallback callback) {
        // The name is the same for every URL, so each download overwrites the last one.
        File file = new File(context.getCacheDir(), "playlist.m3u");
        new AsyncTask<Void, Void, Exception>() {
            @Override
            protected Exception doInBackground(Void... voids) {
                try (InputStream in = new URL(url).openStream()) {
                    // Without REPLACE_EXISTING a second download would fail because the file
                    // already exists.
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    return null;
                } catch (Exception e) {
                    // Returned rather than thrown, so onPostExecute can report it.
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Exception error) {
                if (error == null)
                    listener.returnSelectedPath(file.getPath());
                else
                    callback.onError("Falha ao baixar a lista: " + error);
            }
        }.execute();
    }
}
