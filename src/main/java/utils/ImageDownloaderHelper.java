package utils;

import android.content.Context;

import com.squareup.picasso.Picasso;

public class ImageDownloaderHelper {

    /**
     * Sets up the Picasso instance that the lists load their pictures with; it is set up once.
     */
    public static void setUpImageDownloader(Context context) {
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(context).build());
        } catch (IllegalStateException alreadySetUp) {
            // Picasso keeps the instance of the first call.
        }
    }
}
