/*
 * Boots MainActivity under Robolectric and opens the JavaScript bridge through a gap_init prompt.
 * It then drives the GetValue service through that bridge, using values stored in the default
 * SharedPreferences. JUnit builds a fresh instance per test, so callback ids restart at GetValue1
 * in every test.
 */
package fenvato.latoi.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import org.apache.cordova.ExposedJsApi;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** Starts the real app and calls its plugin the way a page's cordova.exec does. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private ShadowWebView webView;
    private ExposedJsApi bridge;
    private int secret;
    private int callbackId;

    @Before
    public void startApp() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Finds the web view by id 100 and takes its Robolectric shadow, which exposes the loaded
        // URL, chrome client and registered JavaScript interfaces.
        webView = shadowOf((WebView) activity.findViewById(100));
        // Casting the object registered as _cordovaNative lets the test call exec directly instead
        // of through page script.
        bridge = (ExposedJsApi) webView.getJavascriptInterface("_cordovaNative");
        // cordova.js opens the bridge with prompt("", "gap_init:0") and keeps the secret it gets back.
        JsPromptResult result = new JsPromptResult(r -> { });
        webView.getWebChromeClient().onJsPrompt(null, "file:///android_asset/www/index.html", "", "gap_init:0", result);
        // Every exec call passes this value back as its first argument.
        secret = Integer.parseInt(result.getStringResult());
    }

    private String exec(String action, String args) throws Exception {
        // The pre-increment makes the first call in a test use callback id GetValue1, which is
        // what the expected replies contain.
        return bridge.exec(secret, "GetValue", action, "GetValue" + ++callbackId, args);
    }

    private SharedPreferences.Editor preferences() {
        // Callers commit() so values are written before exec reads them.
        return PreferenceManager.getDefaultSharedPreferences(activity).edit();
    }

    @Test
    public void appStartsAndLoadsItsLaunchPage() {
        assertEquals("file:///android_asset/www/index.html", webView.getLastLoadedUrl());
    }

    @Test
    public void echoAnswersTheStringStoredUnderEachKey() throws Exception {
        preferences().putString("name", "alice").putString("city", "Lyon").commit();
        // Each reply is a length, a space, then the message. For "S01 GetValue1 salice" that is
        // 3+1+9+1+6 = 20.
        assertEquals("20 S01 GetValue1 salice", exec("echo", "[\"name\"]"));
        assertEquals("19 S01 GetValue2 sLyon", exec("echo", "[\"city\"]"));
    }

    @Test
    public void echoOfAKeyWithNothingStoredIsAnError() throws Exception {
        assertEquals("54 F09 GetValue1 sExpected one non-empty string argument.", exec("echo", "[\"missing\"]"));
    }

    @Test
    public void unknownActionsMissingArgumentsAndNonStringValuesAreErrors() throws Exception {
        preferences().putInt("count", 3).commit();
        assertEquals("29 F07 GetValue1 sInvalid action", exec("greet", "[\"name\"]"));
        // An empty argument array gives a different failure from a key with nothing stored.
        assertEquals("25 F08 GetValue2 sJSON error", exec("echo", "[]"));
        String nonString = exec("echo", "[\"count\"]");
        // Checked by pattern because the cast message text, and so the length prefix, depend on
        // the runtime's exception wording.
        assertTrue(nonString, nonString.matches("\\d+ F09 GetValue3 s.*Integer cannot be cast to .*String.*"));
    }
}
