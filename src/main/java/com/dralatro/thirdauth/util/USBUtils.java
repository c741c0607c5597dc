/*
 * Finds the path of an attached USB storage volume by calling hidden StorageManager, VolumeInfo
 * and DiskInfo methods through reflection. It walks the volumes, keeps public ones whose disk
 * reports USB, and returns the first such volume's path; a reflection or invocation failure is
 * logged and yields null, as does finding no match.
 */
package com.dralatro.thirdauth.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.storage.StorageManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class USBUtils {

    private static final String TAG = "USBUtils";

    @SuppressLint("PrivateApi")
    public static File getUsbStorageFile(Context context) {
        try {
            final StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

            final Class<?> volumeInfoClass = Class.forName("android.os.storage.VolumeInfo");
            final Class<?> diskInfoClass = Class.forName("android.os.storage.DiskInfo");

            // Looking up every method and the field before iterating means that if any is absent,
            // control goes once to the catch and no volume is examined.
            final Method getVolumesMethod = storageManager.getClass().getMethod("getVolumes");
            final Method getTypeMethod = volumeInfoClass.getMethod("getType");
            final Method getDiskMethod = volumeInfoClass.getMethod("getDisk");
            final Method getPathMethod = volumeInfoClass.getMethod("getPath");
            final Method isUsbMethod = diskInfoClass.getMethod("isUsb");
            final Field typePublicField = volumeInfoClass.getDeclaredField("TYPE_PUBLIC");

            List<?> volumes = (List<?>) getVolumesMethod.invoke(storageManager);
            List<Object> objects = new ArrayList<>();
            if (volumes != null) {
                objects.addAll(volumes);
            }
            for (Object volumeInfo : objects) {
                // The volume's type is compared with the static TYPE_PUBLIC constant read from
                // VolumeInfo.
                if (getTypeMethod.invoke(volumeInfo) == typePublicField.get(null)) {
                    Object diskInfo = getDiskMethod.invoke(volumeInfo);
                    if (diskInfo != null) {
                        Boolean isUsb = (Boolean) isUsbMethod.invoke(diskInfo);
                        if (isUsb) {
                            return (File) getPathMethod.invoke(volumeInfo);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.mw(TAG, "getUsbStoragePath: " + e.getMessage());
        }
        return null;
    }


}
