package com.pelvenor.papvacances.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Class to decode bitmap into ImageView in a Background Thread and finally put on main view.
 * 
 * <br>extends {@link AsyncTask}.
 *
 */
public class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
	
    private final WeakReference<ImageView> imageViewReference;
    private final Resources mResources;
    private int resourceId = 0;

    /**      
     * @param imageView bitmap container
     * @param resources get resources from application
     */
    public BitmapWorkerTask(ImageView imageView, Resources resources) {
        // Use a WeakReference to ensure the ImageView can be garbage collected
        this.imageViewReference = new WeakReference<ImageView>(imageView);
        this.mResources = resources;
    }

    // Decode image in background.
    @Override
    protected Bitmap doInBackground(Integer... params) {
        resourceId = params[0];
        return ((BitmapDrawable) mResources.getDrawable(resourceId)).getBitmap();
    }

    // Once complete, see if ImageView is still around and set bitmap.
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (imageViewReference != null && bitmap != null) {
            final ImageView imageView = imageViewReference.get();
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
