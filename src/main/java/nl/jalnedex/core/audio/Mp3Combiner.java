/*
 * Joins MP3 assets into one temporary file by copying their raw bytes one after another, with no
 * decoding. The output goes to the app's cache directory and its path is returned. Missing assets
 * are skipped; if none open, or copying throws an IOException, the result is null. Temp files are
 * named with "audiocoach", and clearAllTempFiles relies on that when it walks the cache directory.
 */
package nl.jalnedex.core.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

public class Mp3Combiner {
    /**
     * Each entry is an asset path; files are appended in array order.
     */
    public static String combine(Context context, String[] sounds) {
        try {
            Log.i("Audiocoach", "Combining " + sounds.length + " files into one.");
            String filenames = "";
            ArrayList<InputStream> streams = new ArrayList<InputStream>();
            int totalFileSize = 0;

            for (String file : sounds) {
                AssetFileDescriptor afd = null;

                try {
                    // openFd throws FileNotFoundException both for a missing asset and for one
                    // stored compressed; either way afd stays null and the file is skipped.
                    afd = context.getAssets().openFd(file);
                }
                catch (FileNotFoundException ignore) { }

                if (afd == null) {
                    Log.i("Audiocoach", "FILE NOT FOUND: " + file);
                    continue;
                }

                filenames += file + ", ";
                totalFileSize += afd.getLength();
                streams.add(afd.createInputStream());
            }

            if (streams.size() == 0) {
                return null;
            }

            File cacheDir = context.getCacheDir();
            String randomGuid = UUID.randomUUID().toString();
            // createTempFile adds its own unique part between the prefix and ".mp3"; the
            // "audiocoach" prefix is what deleteDir matches.
            File outputFile = File.createTempFile("audiocoach_" + randomGuid, ".mp3", cacheDir);
            FileOutputStream fostream = new FileOutputStream(outputFile);

            for (InputStream stream : streams) {
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at end of stream, which ends the loop.
                while ((length = stream.read(buffer, 0, buffer.length)) > 0) {
                    fostream.write(buffer, 0, length);
                }

                stream.close();
            }

            fostream.close();

            for (InputStream stream : streams) {
                stream.close();
            }

            // The count is of requested files, while filenames lists only those found.
            Log.i("Audiocoach", "Combined " + sounds.length + " files (" + filenames + ") into: " + outputFile.getPath());
            return outputFile.getPath();
        } catch (FileNotFoundException e) {
            Log.e("Audiocoach", e.getMessage(), e);
        } catch (IOException e) {
            Log.e("Audiocoach", e.getMessage(), e);
        }

        return null;
    }

    /**
     * Deletes the file at the given path; the result of delete is not checked.
     */
    public static void clearTempFile(Context context, String path) {
        File file = new File(path);

        if (file != null) {
            file.delete();
            Log.i("Audiocoach", "Removed temp file.");
        }
    }

    public static void clearAllTempFiles(Context context) {
        Mp3Combiner.trimCache(context);

        Log.i("Audiocoach", "Removed all temp files.");
    }

    /**
     * Any exception while clearing is logged and swallowed, so callers never see a failure.
     */
    private static void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
            Log.e("Audiocoach", e.getMessage(), e);
        }
    }

    /**
     * Example: a cache holding audiocoach_x.mp3 and notes.txt loses the mp3, keeps notes.txt, and
     * then fails to delete the non-empty directory. A directory is deleted only after every child
     * succeeds, and the first failure stops the walk.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }

            return dir.delete();
        }

        // Files whose names lack "audiocoach" are left in place and count as success.
        if (!dir.isDirectory() && dir.getName().contains("audiocoach")) {
            Log.i("Audiocoach", "Removed temp file: " + dir.getPath());
            return dir.delete();
        }

        return true;
    }
}
