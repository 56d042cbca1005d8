package com.telnotix.flutter.host;

import android.app.Activity;

/**
 * The Flutter host screen, started with its initial "route" extra. (Placeholder so the account
 * screens compile; the app start issue gives the real host.)
 */
public class MainActivity extends Activity {
}
