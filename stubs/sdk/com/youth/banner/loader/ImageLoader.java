// Stand-in for youth Banner's image loader (com.youth.banner.loader.ImageLoader, banner 1.4.x), which no
// registry serves: the app's subclass shows one banner image in an ImageView.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
