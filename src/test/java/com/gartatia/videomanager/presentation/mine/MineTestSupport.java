/*
 * Helpers for the mine screen tests: bindAuth empties mxauth's AuthManager, signIn stores a user
 * and sends the state broadcast mxauth sends, and request picks a recorded backend request by
 * fragments of its path. The tests call bindAuth before signIn so each one starts with no user.
 * They call request only once the screen shows the answer, because it blocks until a match
 * arrives.
 */
package com.gartatia.videomanager.presentation.mine;

import android.content.Context;
import android.content.Intent;

import com.jalmelio.mxauth.entity.UserAuthInfo;
import com.jalmelio.mxauth.srv.AuthManager;

import okhttp3.mockwebserver.RecordedRequest;
import server.BackendServer;

/** Sign-in as mxauth does it (stored auth info plus its state broadcast), and the request a test looks for. */
public final class MineTestSupport {

    private MineTestSupport() {
    }

    /** Signed out: mxauth's AuthManager (bound to this test's application at its start) holds no user. */
    public static void bindAuth(Context app) throws Exception {
        AuthManager.getInstance(app).clearAuthInfo();
        AuthManager.getInstance(app).onAuthChanged(null);
    }

    /** What LoginMapper does after a successful login. */
    public static void signIn(Context app, int uid, String nickname) {
        // Token and slogan are derived from the uid, so signIn(app, 4343, ...) gives token
        // tok-4343 and slogan s-4343, which the tests then look for in request URLs and on screen.
        UserAuthInfo info = UserAuthInfo.fromJson("{\"token\":\"tok-" + uid + "\",\"user\":{\"uid\":" + uid
                + ",\"nickname\":\"" + nickname + "\",\"slogan\":\"s-" + uid + "\",\"avatar\":\"http://localhost/a.jpg\"}}");
        AuthManager.getInstance(app).saveAuthInfo(info);
        Intent intent = new Intent("com.jalmelio.mxauth.state.broadcast");
        intent.putExtra("isLogin", true);
        intent.putExtra("authStr", info.toString());
        app.sendBroadcast(intent);
    }

    /** Takes the server's recorded requests until one whose path holds every part (call after the answer arrived). */
    public static RecordedRequest request(String... parts) throws Exception {
        BackendServer server = BackendServer.start(null);
        while (true) {
            // takeRequest waits with no timeout, and every request that fails to match is consumed
            // and dropped, so a later call cannot see it again.
            RecordedRequest request = server.takeRequest();
            boolean all = true;
            for (String part : parts) {
                // These are plain substring checks and every part must appear; with no parts, the
                // first request is returned.
                all &= request.getPath().contains(part);
            }
            if (all) {
                return request;
            }
        }
    }
}
