/*
 * Launches GalleryImageActivity and finishes at once, so back from the next screen never returns
 * to this empty one.
 */
package com.telnotix.hamster.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: opens the guide screen, which shows the guide on a first run and otherwise
 * forwards to the Flutter host.
 */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, GalleryImageActivity.class));
        finish();
    }
}
