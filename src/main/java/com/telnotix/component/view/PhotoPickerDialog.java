/*
 * Two stacked buttons, camera first and album second, labelled from app strings. The caller
 * attaches each button's listener.
 */
package com.telnotix.component.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ecmoban.android.shopkeeper.coopyph.R;

/**
 * Asks where a picture comes from: the camera or the album; the caller sets what each does.
 */
public class PhotoPickerDialog extends Dialog {

    /**
     * Public so the caller can wire them; without listeners a tap does nothing and the dialog
     * stays open.
     */
    public final Button cameraButton;
    public final Button albumButton;

    public PhotoPickerDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        cameraButton = new Button(context);
        cameraButton.setText(R.string.photo_camera);
        layout.addView(cameraButton);
        albumButton = new Button(context);
        albumButton.setText(R.string.photo_album);
        layout.addView(albumButton);
        setContentView(layout);
    }
}
