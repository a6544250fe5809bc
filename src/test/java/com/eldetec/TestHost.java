package com.eldetec;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;

import backend.YogurtBackend;

import java.util.function.BooleanSupplier;

/**
 * The host's part in the tests: the backend stand-in, the answers that arrive on another thread,
 * and the YouTube IFrame API that runs no JavaScript under Robolectric.
 */
final class TestHost {

    private TestHost() {
    }

    /** Starts the backend stand-in on a free port and points the app at it. */
    static YogurtBackend backend() throws Exception {
        YogurtBackend backend = new YogurtBackend(0);
        System.setProperty("eldetec.baseurl", "http://127.0.0.1:" + backend.port() + "/");
        return backend;
    }

    /** Idles the main looper until the condition holds, for ten seconds at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in 10 s");
    }

    /**
     * Does the host's part for a YouTube player: the network comes up, then the IFrame API
     * reports the player loaded and ready.
     */
    static void playerReady(View playerView) {
        ConnectivityManager connectivity = (ConnectivityManager) playerView.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
        shadowOf(Looper.getMainLooper()).idle();
        YouTubePlayerBridge bridge = (YouTubePlayerBridge) shadowOf(findWebView(playerView))
                .getJavascriptInterface("YouTubePlayerBridge");
        bridge.sendYouTubeIFrameAPIReady();
        bridge.sendReady();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
