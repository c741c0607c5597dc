/*
 * Locates and reads authorization entries from external media, and reads and writes a shared
 * authorization document keyed by a digest of its first entry. readExternalAuthInfo tries a fixed
 * folder on a USB disk first, then falls back to files whose names start with the "authkey" prefix
 * in shared storage, using MediaStore on Android Q and later and direct file listing otherwise.
 * Both readers pass the opened stream to readAuthInfoFile, which accepts only two leading
 * non-empty lines. The shared document lives under Documents/auth as one "@#@"-joined line,
 * written and read through plain files before Q and through MediaStore rows from Q on.
 */
package com.dralatro.thirdauth.api;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dralatro.thirdauth.util.CommonUtils;
import com.dralatro.thirdauth.util.Logger;
import com.dralatro.thirdauth.util.USBUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 书写共享授权文档信息或从外部存储读取共享文档内容
 */

public class ThirdAuthStorageImpl implements IExternalStorageCompat {

    private static final String TAG = "ThirdAuthStorageImpl";

    /**
     * Name prefix matched by the USB scan, the storage-root scan and the MediaStore LIKE query
     * alike.
     */
    private static final String EXT_AUTH_INFO_FILE_PREFIX = "authkey";
    /**
     * The pattern allows an empty match, so find() succeeds for any non-null relative path.
     */
    private static final Pattern EXT_AUTH_INFO_FILE_PATH_PAT = Pattern.compile("/?");
    /**
     * One shared matcher, reset with each row's relative path before use.
     */
    private static final Matcher EXT_AUTH_INFO_FILE_PATH_MATCHER = EXT_AUTH_INFO_FILE_PATH_PAT.matcher("");

    /**
     * Only the first entry feeds the digest, so documents that share a first entry map to the same
     * file name, and a reader can find the file knowing just that entry.
     */
    private String getFileName(String[] existedInfo) {
        String md5 = CommonUtils.getMd5(existedInfo[0]);
        String fileName = md5 + ".txt";
        Logger.i(TAG, "getFileName: " + existedInfo[0] + " -> " +  fileName);
        return fileName;
    }

    /**
     * Exact match on display name; more than one row may match, and callers use only the first.
     */
    private Cursor queryByFileName(ContentResolver resolver, String displayName) {
        String selection = MediaStore.Files.FileColumns.DISPLAY_NAME + " = ?";
        String[] selectionArgs = new String[]{displayName};
        return queryFiles(resolver, selection, selectionArgs);
    }

    /**
     * A null projection returns every column, which the callers rely on when they look up
     * RELATIVE_PATH, OWNER_PACKAGE_NAME and _ID by index.
     */
    private Cursor queryFiles(ContentResolver resolver, String selection, String[] selectionArgs) {
        return resolver.query(MediaStore.Files.getContentUri("external"),
                null, selection, selectionArgs, null);
    }

    /**
     * Returns the supplied default unless exactly two non-empty lines are read first; the stream
     * is always closed here. Example: lines "a", "", "b" stop at the blank line with count 1, so
     * the default comes back.
     */
    private String[] readAuthInfoFile(BufferedInputStream authInFile, String[] authInfos) {
        if (authInFile != null) {
            try (BufferedInputStream in = authInFile; Scanner scanner = new Scanner(in)) {
                int count = 0;
                String[] temp = new String[2];
                // hasNext() looks for a token, so a remainder holding only whitespace ends the
                // loop like end of input.
                while (scanner.hasNext() && count < temp.length) {
                    String authInfo = scanner.nextLine().trim();
                    if (TextUtils.isEmpty(authInfo)) {
                        break;
                    }
                    temp[count] = authInfo;
                    count ++;
                }
                if (count == temp.length) {
                    authInfos = temp;
                }
            } catch (IOException e) {
                Logger.mw(TAG, "readAuthInfoFile: failed ->", e);
            }
        }
        return authInfos;
    }

    /**
     * Returns an empty array on null context, when nothing matches, or on any failure.
     */
    private String[] readAuthInfoInExtStorage(Context context) {
        String[] authInfos = new String[0];
        if (context == null) {
            return authInfos;
        }

        try {
            // set once an auth file was opened through the media store; otherwise the storage root is scanned
            boolean exit = false;
            BufferedInputStream authInFile = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = context.getContentResolver();
                // The doubled percent sign becomes a literal SQL wildcard, giving DISPLAY_NAME
                // LIKE 'authkey%.txt'.
                String selection = String.format("%s LIKE '%s%%.txt'", MediaStore.Files.FileColumns.DISPLAY_NAME, EXT_AUTH_INFO_FILE_PREFIX);
                Cursor cursor = queryFiles(resolver, selection, null);
                try {
                    Logger.i(TAG, "readAuthInfoInExtStorage: matched count: " + cursor.getCount());
                    while (cursor.moveToNext()) {
                        String relativePath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.RELATIVE_PATH));
                        String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME));
                        String owner = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.OWNER_PACKAGE_NAME));
                        Logger.i(TAG, "readAuthInfoInExtStorage: relative path: " + relativePath + ", display name: " + fileName + ", owner: " + owner);
                        // The first row whose stream opens wins; if opening throws, the loop goes
                        // on to the next row.
                        if (EXT_AUTH_INFO_FILE_PATH_MATCHER.reset(relativePath).find()) {
                            Logger.i(TAG, "readAuthInfoInExtStorage: matched file name: " + fileName);
                            try {
                                Uri authUri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)));
                                authInFile = new BufferedInputStream(resolver.openInputStream(authUri));
                                exit = true;
                                break;
                            } catch (Exception e) {
                                Logger.mw(TAG, "readAuthInfoInExtStorage: " + e.getMessage());
                            }
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            // Reached before Q, or when no MediaStore row could be opened. This scan only checks
            // the name prefix, not the .txt suffix, and does not descend into subfolders.
            if (!exit) {
                File docDir = Environment.getExternalStorageDirectory();
                if (docDir.exists() && docDir.isDirectory()) {
                    File[] files = docDir.listFiles();
                    Logger.i(TAG, "readAuthInfoInExtStorage: listFiles count: " + (files == null ? 0 : files.length));
                    if (files != null) {
                        for (File file : files) {
                            if (file.exists() && file.isFile() && file.getName().startsWith(EXT_AUTH_INFO_FILE_PREFIX)) {
                                Logger.i(TAG, "readAuthInfoInExtStorage: matched file path: " + file.getAbsolutePath());
                                authInFile = new BufferedInputStream(new FileInputStream(file.getAbsolutePath()));
                                break;
                            }
                        }
                    }
                }
            }

            // authInFile may still be null here, in which case readAuthInfoFile returns the empty
            // default.
            authInfos = readAuthInfoFile(authInFile, authInfos);
        } catch (Exception e) {
            Logger.mw(TAG, "readAuthInfoInExtStorage: failed ->", e);
        }
        return authInfos;
    }

    /**
     * Looks only in a fixed two-level subfolder under the USB root; any missing level yields an
     * empty array.
     */
    private String[] readAuthInfoOnUSBDisk(Context context) {
        String[] authInfos = new String[0];
        if (context == null) {
            return authInfos;
        }

        File externalStorageDirectory = USBUtils.getUsbStorageFile(context);
        if (externalStorageDirectory == null || !externalStorageDirectory.exists() || !externalStorageDirectory.isDirectory()) {
            return authInfos;
        }

        File parentFile = new File(externalStorageDirectory.getAbsolutePath() + File.separator + "readboykey" + File.separator + "warning");
        if (!parentFile.exists() || !parentFile.isDirectory()) {
            return authInfos;
        }

        try {
            File[] files = parentFile.listFiles();
            Logger.i(TAG, "readAuthInfoOnUSBDisk: listFiles count: " + (files == null ? 0 : files.length));
            if (files == null) {
                return authInfos;
            }
            BufferedInputStream authInFile = null;
            // The first matching file in listFiles order is used; that order is not sorted here.
            for (File file : files) {
                if (file.exists() && file.isFile() && file.getName().startsWith(EXT_AUTH_INFO_FILE_PREFIX)) {
                    Logger.i(TAG, "readAuthInfoOnUSBDisk: matched file path: " + file.getAbsolutePath());
                    authInFile = new BufferedInputStream(new FileInputStream(file.getAbsolutePath()));
                    break;
                }
            }
            authInfos = readAuthInfoFile(authInFile, authInfos);
        } catch (Exception e) {
            Logger.mw(TAG, "readAuthInfoOnUSBDisk: " + e.getMessage());
        }
        return authInfos;
    }

    @Override
    public String[] readExternalAuthInfo(Context context) {
        // The USB disk takes precedence; shared storage is read only when the USB read gives no
        // entries.
        String[] authInfos = readAuthInfoOnUSBDisk(context);
        if (authInfos.length <= 0) {
            authInfos = readAuthInfoInExtStorage(context);
        }
        return authInfos;
    }

    @Override
    public String[] readSharedAuthDocument(Context context, String[] existedInfo) {
        String[] authInfos = new String[0];
        if (context == null) {
            return authInfos;
        }
        try {
            String fileName = getFileName(existedInfo);
            BufferedInputStream authInFile = null;
            // Before Q the path is opened directly; a missing file throws FileNotFoundException,
            // which the outer catch turns into an empty result.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                String authPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
                        + File.separator + "auth"
                        + File.separator + fileName;
                authInFile = new BufferedInputStream(new FileInputStream(authPath));
            } else {
                ContentResolver resolver = context.getContentResolver();
                Cursor cursor = queryByFileName(resolver, fileName);
                try {
                    Logger.i(TAG, "readSharedAuthDocument: matched count: " + cursor.getCount());
                    // Only the first row with this display name is read.
                    if (cursor.moveToNext()) {
                        Uri authUri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)));
                        authInFile = new BufferedInputStream(resolver.openInputStream(authUri));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            if (authInFile == null) {
                return authInfos;
            }

            // Only the first line counts. An empty file makes nextLine throw, which the outer
            // catch handles. Example: "k@#@v   " is trimmed to "k@#@v" and split to {"k","v"},
            // accepted when existedInfo[0] is "k".
            try (BufferedInputStream in = authInFile; Scanner scanner = new Scanner(in)) {
                String authInfo = scanner.nextLine().trim();
                if (!TextUtils.isEmpty(authInfo)) {
                    String[] temp = authInfo.split("@#@");
                    // The first part must equal the caller's first entry, so a file reached
                    // through the same digest but holding a different key is rejected.
                    if (temp.length >= 2 && TextUtils.equals(temp[0], existedInfo[0])) {
                        authInfos = temp;
                    }
                }
            }
        } catch (Exception e) {
            Logger.mw(TAG, "readSharedAuthDocument: failed ->", e);
        }
        Logger.logTrace(new Logger.LogInfo(Thread.currentThread().getStackTrace(), "entries read: " + authInfos.length));
        return authInfos;
    }

    @Override
    public void writeSharedAuthDocument(Context context, String[] needToWrite) {
        if (context == null) {
            return;
        }
        Logger.logTrace(new Logger.LogInfo(Thread.currentThread().getStackTrace(), "key: " + needToWrite[0]));
        try {
            OutputStream authOutFile;
            String fileName = getFileName(needToWrite);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                String authPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
                        + File.separator + "auth"
                        + File.separator + fileName;
                File file = new File(authPath);
                // Creates the parent folders and the file when absent; the FileOutputStream below
                // opens with append off, replacing any old content.
                if (!file.exists()) {
                    Objects.requireNonNull(file.getParentFile()).mkdirs();
                    file.createNewFile();
                }
                authOutFile = new BufferedOutputStream(new FileOutputStream(file, false));
            } else {
                Uri authUri = null;
                ContentResolver resolver = context.getContentResolver();
                Cursor cursor = queryByFileName(resolver, fileName);
                try {
                    // With no existing row a new one is inserted under Documents/auth; otherwise
                    // the first match's id is reused so the same row is overwritten.
                    if (cursor.getCount() <= 0) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Files.FileColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + File.separator + "auth");
                        values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, fileName);
                        authUri = resolver.insert(MediaStore.Files.getContentUri("external"), values);
                    } else if (cursor.moveToNext()) {
                        authUri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // If insert returned null, authUri is null here and the resulting exception lands
                // in the outer catch.
                authOutFile = new BufferedOutputStream(resolver.openOutputStream(authUri, "w"));
            }

            try (OutputStream out = authOutFile) {
                String needToWriteStr = TextUtils.join("@#@", needToWrite);
                // The trailing spaces are stripped again by the trim in readSharedAuthDocument, so
                // they do not reach the last split part.
                needToWriteStr = needToWriteStr + "                                                                                                                                                                                                                                                          ";
                // getBytes() uses the platform default charset, so reader and writer must agree on
                // it.
                out.write(needToWriteStr.getBytes());
            }
        } catch (Exception e) {
            Logger.mw(TAG, "writeSharedAuthDocument: failed ->", e);
        }
    }
}
