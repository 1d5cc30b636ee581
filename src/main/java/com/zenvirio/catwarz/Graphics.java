package com.zenvirio.catwarz;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.widget.ImageView;

public class Graphics {
    //
    // GetBitmap: Downloads a cat picture and resizes it to a fraction of the screen height
    //
    public static Bitmap GetBitmap(Context context, String path, float fraction) {
        return ResizeBitmap(context, Network.GetHttpImage(path), fraction);
    }

    //
    // ResizeBitmap: Scales a bitmap, keeping its proportions, so that its height is the given
    // fraction of the screen height
    //
    public static Bitmap ResizeBitmap(Context context, Bitmap bitmap, float fraction) {
        if (bitmap == null)
            return null;

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int height = Math.max(1, (int) (metrics.heightPixels * fraction));
        int width = Math.max(1, bitmap.getWidth() * height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    //
    // LoadBitmap: Decodes a drawable no larger than needed for the requested size and shows it
    //
    public static void LoadBitmap(Resources resources, ImageView imageView, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);

        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= reqWidth && options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        imageView.setImageBitmap(BitmapFactory.decodeResource(resources, resId, options));
    }
}
