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
import java.util.function.Predicate;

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
     * reports the player loaded and ready. Returns the player's WebView.
     */
    static WebView playerReady(View playerView) {
        ConnectivityManager connectivity = (ConnectivityManager) playerView.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = (WebView) findView(playerView, view -> view instanceof WebView);
        YouTubePlayerBridge bridge = (YouTubePlayerBridge) shadowOf(webView).getJavascriptInterface("YouTubePlayerBridge");
        bridge.sendYouTubeIFrameAPIReady();
        bridge.sendReady();
        shadowOf(Looper.getMainLooper()).idle();
        return webView;
    }

    /** The first view under root, root included, that matches. */
    static View findView(View root, Predicate<View> match) {
        if (match.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findView(((ViewGroup) root).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
