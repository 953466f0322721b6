/*
 * Modal dialog using the default shared layout, with no behaviour beyond its base class.
 */
package com.sytatro.VKGroupContent.dialogs;

import android.content.Context;

public class ConfirmModalDialog extends AbstractModalDialog{
    public ConfirmModalDialog(Context context) {
        super(context);
    }
}
