/*
 * Loads an image file off the UI thread, scaled down to about the screen size, and shows it in an
 * ImageView when done. doInBackground takes the path, reads only the file's bounds, picks a
 * power-of-two sample size from the display metrics and decodes. onPostExecute then sets the
 * bitmap. Both the activity and the view are held weakly, so a destroyed screen simply gets no
 * image.
 */
package com.valtelin.sdk.core.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class BitmapWorkerTask extends AsyncTask<String,Void,Bitmap>{

    private final WeakReference<ImageView> imageViewWeakReference;
    private final WeakReference<Activity> activityWeakReference;
    private String imagePath;

    public BitmapWorkerTask(Activity activity,ImageView imageView) {
        this.imageViewWeakReference = new WeakReference<>(imageView);
        this.activityWeakReference = new WeakReference<>(activity);
    }
    
    /**
     * Doubles the sample size while both halved dimensions divided by it still exceed the request.
     * Example: 8000x6000 against 1080x1920 gives halves 4000 and 3000; at 1 both exceed, so it
     * becomes 2; at 2 the height 1500 no longer exceeds 1920, so 2 is returned.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
        int inSampleSize ;
    	final int height = options.outHeight;
        final int width = options.outWidth;
        inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
        	
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
            	inSampleSize *= 2;
            }
        }
        return  inSampleSize;
    }
    
    private Bitmap decodeSampledBitmapFromResourse(Activity activity,String imagePath){
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	// The first decode only fills outWidth and outHeight without allocating pixels, so the
    	// sample size can be chosen before the real decode.
    	options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
      DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options,
        		metrics.widthPixels,
        		metrics.heightPixels);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imagePath, options);
    }
    
    @Override
    protected Bitmap doInBackground(String... params) {
        imagePath = params[0];
        Activity activity = activityWeakReference.get();
        // The activity may already be gone by the time the task runs
        if (activity == null) {
            return null;
        }
        return decodeSampledBitmapFromResourse(activity, imagePath);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (imageViewWeakReference != null && bitmap != null) {
            final ImageView imageView = imageViewWeakReference.get();
            if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
            }
        }
    }
        
}
