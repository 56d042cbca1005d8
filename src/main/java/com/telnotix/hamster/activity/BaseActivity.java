/*
 * Gives every screen the application context, the shared Session and its own Pagination.
 */
package com.telnotix.hamster.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.telnotix.hamster.model.Pagination;
import com.telnotix.hamster.model.Session;

/**
 * Base of the app's screens: the application context and the signed-in session.
 */
public class BaseActivity extends Activity {

    /**
     * The application context, set in onCreate, which outlives this activity.
     */
    protected Context AppContext;
    protected Session session;
    /** The page the screen's list asks for next. */
    protected Pagination pagination = new Pagination();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContext = getApplicationContext();
        // Subclasses must call super.onCreate first, because session is null until this point.
        session = Session.getInstance();
    }
}
