package games.my.mrgs.utils;

import android.content.Context;

import games.my.mrgs.MRGSLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Reads and writes the SDK's files under the app's private storage. */
public final class MRGSFileManager {
    private MRGSFileManager() {
    }

    /** The SDK's own folder in the app's files dir, created on first use. */
    public static File getWritableAppPath(Context context) {
        File dir = new File(context.getFilesDir(), "MRGService");
        if (!dir.exists() && !dir.mkdirs()) {
            MRGSLog.warning("MRGSFileManager couldn't create " + dir);
        }
        return dir;
    }

    /** The whole file, or null when it is missing or unreadable. */
    public static byte[] readFile(File file) {
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int offset = 0;
            int read;
            while (offset < data.length && (read = in.read(data, offset, data.length - offset)) > 0) {
                offset += read;
            }
            return data;
        } catch (IOException e) {
            MRGSLog.error("MRGSFileManager couldn't read " + file, e);
            return null;
        }
    }

    /** Replaces the file's content, creating its folders; false on failure. */
    public static boolean writeFile(byte[] data, File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            MRGSLog.error("MRGSFileManager couldn't write " + file, e);
            return false;
        }
    }

    public static void deleteFileSilently(File file) {
        if (file != null && file.exists() && !file.delete()) {
            MRGSLog.d("MRGSFileManager couldn't delete " + file);
        }
    }
}
