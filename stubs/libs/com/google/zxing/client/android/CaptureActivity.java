// Stand-in for zxing's scanner activity: no camera scanning is possible here, so it tells the user and returns
// RESULT_CANCELED at once (a scan would return the text in the "rawResultText" extra).
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, "当前设备无法扫描二维码", Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }
}
