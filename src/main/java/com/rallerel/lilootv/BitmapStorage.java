/*
 * Caches images as files in the app's private files directory, under a name the caller chooses.
 * storeBitmapFromUrl downloads and writes the file on a new thread and then shows it.
 * bitmapFromFile reads it back later. The two methods meet only through the file name, so the same
 * name must be passed to both.
 */
package com.rallerel.lilootv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Images kept as files in the app's files folder under a given name.
 */
public class BitmapStorage {

    public static Bitmap bitmapFromFile(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        // Null when nothing has been stored under the name yet. decodeFile also gives null when
        // the file's content is not an image.
        return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    /**
     * Downloads the image off the main thread, stores it under the name and shows it in the view.
     */
    public static void storeBitmapFromUrl(final Context context, final String name, final String url, final ImageView iv) {
        // With no URL nothing is downloaded, and the view keeps what it already shows.
        if (url == null || url.isEmpty())
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(context.getFilesDir(), name);
                    InputStream in = new URL(url).openStream();
                    FileOutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    // Copies in chunks of up to 8192 bytes until read returns -1 at the end of the
                    // stream.
                    for (int n; (n = in.read(buffer)) != -1; )
                        out.write(buffer, 0, n);
                    out.close();
                    in.close();
                    // Decodes from the file just written, so the image shown is exactly what later
                    // bitmapFromFile calls will read.
                    final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                    if (bitmap != null) {
                        // The download thread may not touch views, so setImageBitmap is posted to
                        // the view's UI thread.
                        iv.post(new Runnable() {
                            @Override
                            public void run() {
                                iv.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
