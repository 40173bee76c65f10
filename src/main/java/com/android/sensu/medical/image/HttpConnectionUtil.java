/*
 * Fetches an image with a bounded number of attempts. Each attempt opens a fresh HttpURLConnection
 * and decodes the body straight from its stream. The first bitmap that decodes ends the loop.
 */
package com.android.sensu.medical.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnectionUtil {

    /**
     * Downloads and decodes an image, trying up to tries times. Returns null when every try fails.
     */
    public static Bitmap getBitmapByUrl(String url, int tries) {
        // A tries of zero or less skips the loop, so null comes back without any request.
        for (int i = 0; i < tries; i++) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                // Each attempt waits at most 10 seconds to connect and 10 seconds between reads.
                // With 3 tries, a host that never answers costs up to about 30 seconds of connect
                // waits.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                // Any status other than 200 moves on to the next attempt without reading the body.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    try (InputStream in = connection.getInputStream()) {
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        // decodeStream gives null when the bytes are no image, and that also
                        // counts as a failed try.
                        if (bitmap != null) {
                            return bitmap;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    // Running in finally, this disconnects after a success, an IOException and the
                    // early return alike.
                    connection.disconnect();
                }
            }
        }
        return null;
    }
}
