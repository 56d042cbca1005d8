/*
 * A Dialog whose only content is an indeterminate ProgressBar.
 */
package com.telnotix.component.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A spinning progress dialog shown while a request is under way.
 */
public class LoadingDialog extends Dialog {

    /**
     * Private, so instances come only from create.
     */
    private LoadingDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
    }

    public static LoadingDialog create(Context context) {
        return new LoadingDialog(context);
    }
}
