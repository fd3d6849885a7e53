package jp.gartador.hayataro.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's image and resource folders under its files, and the member number of each area. On
 * first use the art bundled in assets (image/, resource/) is copied into the folders, where the
 * downloaded art is kept.
 */
public class AppStorage {

    private static AppStorage instance;

    private final Context context;
    private final SharedPreferences memberNumbers;

    public static synchronized AppStorage getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A different application context gets a fresh instance, which also runs the asset copy
        // check again.
        if (instance == null || instance.context != appContext) {
            instance = new AppStorage(appContext);
        }
        return instance;
    }

    private AppStorage(Context context) {
        this.context = context;
        memberNumbers = context.getSharedPreferences("member_numbers", Context.MODE_PRIVATE);
        for (String folder : new String[]{"image", "resource"}) {
            File target = new File(context.getFilesDir(), folder);
            // A folder's existence is the only check, so an existing folder is never refreshed
            // from assets.
            if (!target.exists()) {
                copyAsset(folder, target);
            }
        }
    }

    public String getImagePath() {
        // The path ends with "/", so callers append names directly, for example
        // "<files>/image/menu/".
        return context.getFilesDir() + "/image/";
    }

    public String getResourcePath() {
        return context.getFilesDir() + "/resource/";
    }

    public String getMemberNumber(String areaId) {
        // "" while the area has no member number.
        return memberNumbers.getString(areaId, "");
    }

    public void removeMemberNumber(String areaId) {
        memberNumbers.edit().remove(areaId).apply();
    }

    /**
     * An entry with nothing listed under it is a file. Some asset managers list nested files as
     * "sub/file.png", so parent folders are made for each file.
     */
    private void copyAsset(String path, File target) {
        try {
            String[] names = context.getAssets().list(path);
            // list returns nothing for a file, so such an entry is copied as a file. An asset
            // folder with no files makes no folder.
            if (names.length > 0) {
                for (String name : names) {
                    copyAsset(path + "/" + name, new File(target, name));
                }
                return;
            }
            // Folders are made only here, when a file is about to be written into them.
            target.getParentFile().mkdirs();
            InputStream in = context.getAssets().open(path);
            OutputStream out = new FileOutputStream(target);
            byte[] buffer = new byte[4096];
            int length;
            // read returns -1 at the end of the stream. It never returns 0 for this non-empty
            // buffer, so > 0 stops only at the end.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            out.close();
            in.close();
        } catch (IOException e) {
        }
    }
}
