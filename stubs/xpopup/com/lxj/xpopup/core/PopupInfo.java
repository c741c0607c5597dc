// Stand-in for the XPopup library (com.lxj.xpopup), which no registry here serves: only the
// members this app calls.
package com.lxj.xpopup.core;

/**
 * How a popup behaves; read each time the popup is shown.
 */
public class PopupInfo {
    public boolean isDismissOnTouchOutside = true;
    public boolean isDismissOnBackPressed = true;
    // Once dismissed, the popup's dialog is dropped; a later show() builds a new one.
    public boolean isDestroyOnDismiss = false;
    public boolean autoOpenSoftInput = false;
    // Largest width in pixels; 0 leaves the width to the content.
    public int maxWidth = 0;
}
