/*
 * Checks a remote endpoint for a newer build and, when one exists, shows a dialog that opens the
 * download link. check reads the installed version code on the calling thread, runs the HTTP
 * request and JSON parsing on a background thread, then posts the dialog to the main looper. A
 * forced update makes the dialog non-cancelable and finishes the activity when it is dismissed.
 * Any network or parse failure ends the check without a dialog.
 */
package co.callador.pc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/** Lightweight in-app updater: queries the update API and offers an update prompt. */
public final class UpdateChecker {

    private UpdateChecker() {}

    /**
     * The version code is appended after the trailing "version_code=", so code 7 gives
     * "...&version_code=7"; the host can be overridden by the update.host system property.
     */
    private static final String API = System.getProperty("update.host", "https://updates.example") + "/api/app.php?action=check_update&app_id=extruckpc&version_code=";

    /**
     * A single shared worker thread, so overlapping check calls run their requests one after
     * another.
     */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper so showDialog runs on the UI thread, where dialogs must be created.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Fetch update info; show dialog if a newer version is available. */
    public static void check(final Activity activity) {
        // Skips the check when there is no live activity to host a dialog.
        if (activity == null || activity.isFinishing()) return;
        final int installedCode = installedVersionCode(activity);
        IO.execute(() -> {
            try {
                URL url = new URL(API + installedCode);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(12000);
                conn.setReadTimeout(12000);
                conn.setRequestProperty("User-Agent", "extruckpc/1.0");
                StringBuilder sb = new StringBuilder();
                // Lines are joined without separators, which is harmless for JSON because newlines
                // there are only whitespace.
                try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = br.readLine()) != null) sb.append(line);
                } finally {
                    conn.disconnect();
                }

                JSONObject json = new JSONObject(sb.toString());
                // Both ok and update_available must be true; a missing key counts as false.
                if (!json.optBoolean("ok", false)) return;
                if (!json.optBoolean("update_available", false)) return;

                final boolean force = json.optBoolean("force", false);
                JSONObject config = json.optJSONObject("config");
                final String apkUrl    = config != null ? config.optString("apk_url", "") : "";
                final String latestVer = config != null ? config.optString("latest_version_name", "") : "";
                final String message   = config != null ? config.optString("message", "") : "";
                // Without an apk_url there is nothing to open, so no dialog is shown even when an
                // update is reported.
                if (apkUrl.isEmpty()) return;

                // An empty server message falls back to the built-in text that includes latestVer.
                MAIN.post(() -> showDialog(activity, message.isEmpty()
                        ? ("\u0646\u0633\u062e\u0647 \u062c\u062f\u06cc\u062f extruckpc (" + latestVer
                                + ") \u0622\u0645\u0627\u062f\u0647 \u0627\u0633\u062a.")
                        : message, apkUrl, force, latestVer));
            } catch (Exception ignored) {
            }
        });
    }

    private static int installedVersionCode(Activity a) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // getLongVersionCode exists from API 28; the int cast keeps only its low 32 bits.
                return (int) a.getPackageManager().getPackageInfo(a.getPackageName(), 0).getLongVersionCode();
            }
            return a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Used when the package lookup fails, so the request still carries a code.
            return 4; // fallback version code
        }
    }

    private static void showDialog(final Activity activity, final String message, final String apkUrl, final boolean force, final String latestVer) {
        // Checked again because the activity may have started finishing while the request was in
        // flight.
        if (activity.isFinishing()) return;
        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setTitle("\u0622\u067e\u062f\u06cc\u062a extruckpc" + (latestVer.isEmpty() ? "" : " " + latestVer));
        b.setMessage(message);
        // A forced prompt cannot be closed with back or an outside tap.
        b.setCancelable(!force);
        b.setPositiveButton("\u062f\u0627\u0646\u0644\u0648\u062f \u0648 \u0646\u0635\u0628", (d, w) -> {
            try {
                // Opens the URL in whatever app handles ACTION_VIEW; a failure is ignored, and for
                // a forced update the dismissal that follows still finishes the activity.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
            } catch (Exception ignored) {}
        });
        if (!force) {
            b.setNegativeButton("\u0628\u0639\u062f\u0627\u064b", null);
        } else {
            // A forced update closes the activity when the dialog is dismissed
            b.setOnDismissListener(d -> activity.finish());
        }
        // show can throw if the activity's window is no longer valid; that case is swallowed.
        try {
            b.show();
        } catch (Exception ignored) {}
    }
}
