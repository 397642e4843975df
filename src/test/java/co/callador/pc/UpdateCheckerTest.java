/*
 * Checks UpdateChecker against a local JDK HTTP server that stands in for the update endpoint.
 * serve() starts the server once per class and points update.host at it. Each test then stores a
 * JSON answer, launches through Launch.start, and checks the request query, the prompt, and what
 * tapping its buttons does. The static answer and query fields are the only link between the
 * server thread and the test thread.
 */
package co.callador.pc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    /**
     * These fields are volatile because the handler reads answer and writes query on the server's
     * own thread.
     */
    private static volatile String answer;
    private static volatile String query;

    @BeforeClass
    public static void serve() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/app.php", exchange -> {
            query = exchange.getRequestURI().getQuery();
            // launch must already have set answer, or this handler fails before it replies.
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("update.host", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the app against an answer written with ' for ". */
    private static Activity launch(String json) throws Exception {
        // Every ' becomes ", including inside messages, so test messages must not contain
        // apostrophes.
        answer = json.replace('\'', '"');
        return Launch.start();
    }

    private static final String APK = "http://127.0.0.1/app.apk";
    /**
     * The placeholders are, in order, force, apk_url and message, while latest_version_name is
     * fixed at 1.2.
     */
    private static final String OFFER = "{'ok':true,'update_available':true,'force':%s,"
            + "'config':{'apk_url':'%s','latest_version_name':'1.2','message':'%s'}}";

    @Test
    public void launchAsksForUpdateAndOffersIt() throws Exception {
        Activity activity = launch(String.format(OFFER, false, APK, "New build"));
        assertEquals("action=check_update&app_id=extruckpc&version_code=4", query);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("\u0622\u067e\u062f\u06cc\u062a extruckpc 1.2", shadowOf(dialog).getTitle());
        assertEquals("New build", shadowOf(dialog).getMessage());
        assertTrue(shadowOf(dialog).isCancelable());
        assertEquals("\u0628\u0639\u062f\u0627\u064b", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the click posted to the main thread before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(APK, started.getDataString());
    }

    @Test
    public void withoutServerMessageNamesTheVersion() throws Exception {
        // With an empty message, the checker writes its own text naming the app id and version
        // 1.2.
        launch(String.format(OFFER, false, APK, ""));
        assertEquals("\u0646\u0633\u062e\u0647 \u062c\u062f\u06cc\u062f extruckpc (1.2) \u0622\u0645\u0627\u062f\u0647 \u0627\u0633\u062a.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void forcedUpdateCannotBePutOffAndDownloadFinishes() throws Exception {
        Activity activity = launch(String.format(OFFER, true, APK, "Required"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noPromptWithoutAUsableUpdate() throws Exception {
        // The four launches cover ok false, update_available false, an empty apk_url, and a body
        // that is not JSON. The single null check at the end holds only if none of them showed a
        // dialog.
        launch(String.format(OFFER, false, APK, "").replace("'ok':true", "'ok':false"));
        launch(String.format(OFFER, false, APK, "").replace("'update_available':true", "'update_available':false"));
        launch(String.format(OFFER, false, "", "New build"));
        launch("not json");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
