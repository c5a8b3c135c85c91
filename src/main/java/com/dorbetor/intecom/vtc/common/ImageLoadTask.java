/*
 * Loads one image URL into an ImageView. The background step only picks the first argument as the
 * URL. onPostExecute then passes it to Glide on the main thread, which center-crops the image and
 * shows a placeholder drawable if loading fails.
 */
package com.dorbetor.intecom.vtc.common;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dorbetor.intecom.vtc.vtclogin.R;

import java.util.Arrays;

public class ImageLoadTask extends AsyncTask {
    private Context context;
    private ImageView imageView;

    public ImageLoadTask(Context context, ImageView imageView) {
        this.imageView = imageView;
        this.context = context;
    }

    protected String getUrl(String... urls) {
        // Null or no arguments give the empty string, which is still handed to Glide.
        if (urls == null || urls.length == 0) {
            return "";
        }
        return urls[0];
    }

    protected void loadImage(String url) {
        Glide.with(this.context).load(url)
                .centerCrop()
                .error(R.drawable.sdk_no_image)
                .into(this.imageView);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Copying into a String[] means every argument must be a String; otherwise Arrays.copyOf
        // throws ArrayStoreException.
        return getUrl(Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object object) {
        loadImage((String) object);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
