/*
 * Scales a bitmap with filtering, truncating the float sizes to whole pixels.
 */
package jp.gartador.hayataro.common.method;

import android.graphics.Bitmap;

public class BitmapUtil {

    public static Bitmap resize(Bitmap bitmap, float width, float height) {
        return Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, true);
    }
}
