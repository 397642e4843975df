package co.callador.pc;

import android.app.Activity;
import android.os.Bundle;

/** Launcher activity: runs the update check when the app starts. */
public final class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UpdateChecker.check(this);
    }
}
