/*
 * Boots the main activity under Robolectric, then checks two things through its Capacitor bridge:
 * that the bundled start page is served at the localhost URL, and that the CameraPreview plugin
 * starts and stops. Plugin calls are posted as JSON messages to the "androidBridge" JavaScript
 * interface. Each answer is read back from the last script the WebView evaluated.
 */
package com.garvalor.rosterandrarity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import com.getcapacitor.MessageHandler;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private WebView webView;

    @Before
    public void start() {
        // The WebView package, camera permission and one camera entry are all set before the
        // activity is built, since building it runs the bridge setup and the plugin's start call
        // relies on the permission and camera.
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "120";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.getBridge().getWebView();
    }

    @Test
    public void startsAndServesBundledPage() throws Exception {
        assertEquals("https://localhost", shadowOf(webView).getLastLoadedUrl());
        // A proxy implements WebResourceRequest: getUrl returns the root URL and any other method
        // returns an empty HashMap, which fits getRequestHeaders.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(
            getClass().getClassLoader(),
            new Class<?>[] { WebResourceRequest.class },
            (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse("https://localhost/") : new HashMap<String, String>()
        );
        String page = new String(activity.getBridge().getWebViewClient().shouldInterceptRequest(webView, request).getData().readAllBytes());
        assertTrue(page.contains("<h1>Roster and Rarity</h1>") && page.contains("window.Capacitor"));
        assertEquals("Roster and Rarity", activity.getString(R.string.app_name));
    }

    @Test
    public void cameraPreviewStartsAndStops() throws Exception {
        // The frame id comes from the plugin's own R class, not the app's.
        int frame = com.ahm.capacitor.camera.preview.capacitorcamerapreview.R.id.frame_container;
        assertTrue(call("1", "start").contains("\"success\":true"));
        assertNotNull(activity.findViewById(frame));
        assertTrue(call("2", "stop").contains("\"success\":true"));
        assertNull(activity.findViewById(frame));
        // A second stop finds no running camera, so it answers with an error message rather than
        // success.
        assertTrue(call("3", "stop").contains("camera already stopped"));
    }

    /**
     * Polls up to 250 times at 20 ms, about 5 seconds, until the evaluated script mentions this
     * callback id. If that never happens, it returns the last script seen.
     */
    private String call(String id, String method) throws Exception {
        ((MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge")).postMessage(
            "{\"type\":\"message\",\"callbackId\":\"" + id + "\",\"pluginId\":\"CameraPreview\",\"methodName\":\"" + method + "\",\"options\":{}}"
        );
        String answer = "";
        for (int i = 0; i < 250 && !answer.contains("\"callbackId\":\"" + id + "\""); i++) {
            Thread.sleep(20);
            // Idling the main looper runs posted tasks, which is where the plugin result is sent
            // to the WebView.
            shadowOf(Looper.getMainLooper()).idle();
            answer = String.valueOf(shadowOf(webView).getLastEvaluatedJavascript());
        }
        return answer;
    }
}
