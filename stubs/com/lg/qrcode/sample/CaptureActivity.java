// Stand-in for the QR code scanner screen (not served; the camera is a device): it closes at once with RESULT_CANCELED.
package com.lg.qrcode.sample;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    /** Extra under which a scan returns its text with RESULT_OK. */
    public static final String EXTRA_RESULT = "result";

    public static Intent createIntent(Context context) {
        return new Intent(context, CaptureActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
