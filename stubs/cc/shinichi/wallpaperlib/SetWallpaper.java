// Stands for SetWallpaper's cc.shinichi.wallpaperlib.SetWallpaper (SherlockGougou/SetWallpaper): sets the picture
// at path as the system wallpaper through WallpaperManager.
package cc.shinichi.wallpaperlib;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;

public class SetWallpaper {

    private SetWallpaper() {
    }

    /**
     * @param authority the app's FileProvider authority; the library hands it to the system's wallpaper screens, which
     *                  are not used here, so it is not needed
     */
    public static void setWallpaper(Context context, String path, String authority) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            Log.w("SetWallpaper", "not a picture: " + path);
            return;
        }
        try {
            WallpaperManager.getInstance(context).setBitmap(bitmap);
        } catch (IOException e) {
            Log.w("SetWallpaper", "cannot set " + path, e);
        }
    }
}
