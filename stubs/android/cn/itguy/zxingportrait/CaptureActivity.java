package cn.itguy.zxingportrait;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stands in for the camera scan screen (a device, not to be had here): the code is typed in
 * (android.R.id.edit) and the confirm button (android.R.id.button1) returns it as the SCAN_NUM
 * extra with RESULT_OK. Back returns RESULT_CANCELED.
 */
public class CaptureActivity extends Activity {

    public static final String SCAN_NUM = "SCAN_NUM";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText code = new EditText(this);
        code.setId(android.R.id.edit);
        code.setHint(R.string.scan_hint);
        Button confirm = new Button(this);
        confirm.setId(android.R.id.button1);
        confirm.setText(R.string.scan_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra(SCAN_NUM, code.getText().toString()));
                finish();
            }
        });
        root.addView(code);
        root.addView(confirm);
        setContentView(root);
    }
}
