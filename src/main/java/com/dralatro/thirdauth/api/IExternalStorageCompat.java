/*
 * Storage abstraction that reads shared auth documents for given app ids, reads external auth
 * info, and writes auth info strings back.
 */
package com.dralatro.thirdauth.api;

import android.content.Context;

public interface IExternalStorageCompat {
    String[] readSharedAuthDocument(Context context, String[] appIds);

    String[] readExternalAuthInfo(Context context);

    void writeSharedAuthDocument(Context context, String[] authInfos);
}
