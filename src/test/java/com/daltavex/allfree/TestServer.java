package com.daltavex.allfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.daltavex.allfree.model.FontPoints;
import com.daltavex.allfree.model.ImageCode;
import com.daltavex.allfree.model.ResultBean;
import com.daltavex.allfree.model.UserBean;
import com.daltavex.allfree.model.UserTokenBean;
import com.daltavex.allfree.model.VerificationBean;
import com.daltavex.allfree.model.WanResponse;
import com.daltavex.allfree.ui.login.repository.ICodeActRepository;
import com.daltavex.allfree.ui.login.repository.VCodeActRepository;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Server;

/** The server stand-in, started once for all tests, and a wait that keeps the main looper running. */
public final class TestServer {
    private static Server server;

    private TestServer() {
    }

    public static synchronized Server get() throws Exception {
        if (server == null) {
            server = Server.start(0);
            System.setProperty(Server.CONFIG_URL_PROPERTY, server.configUrl());
            System.setProperty(Server.OSS_ENDPOINT_PROPERTY, server.baseUrl());
        }
        return server;
    }

    /** Runs the main looper until the condition holds, for at most twenty seconds (a loaded machine answers slower). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 0);
    }

    /**
     * Like waitFor, but the main looper's clock also moves on by clockStepMillis each round (the
     * reader loads a page after a delay).
     */
    public static void waitFor(Callable<Boolean> condition, long clockStepMillis) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(clockStepMillis));
            if (Boolean.TRUE.equals(condition.call())) return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }

    /** Keeps the main looper running for a while, for answers that change nothing that can be waited on. */
    public static void settle() throws Exception {
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The text of the latest toast (the app's toasts carry their text in a custom view), or null. */
    public static String toast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        return toast.getView() instanceof TextView ? ((TextView) toast.getView()).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** The latest dialog of this type that is on screen, or null. */
    public static <T extends Dialog> T dialog(Class<T> type) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int k = shown.size() - 1; k >= 0; k--) {
            if (type.isInstance(shown.get(k)) && shown.get(k).isShowing()) return type.cast(shown.get(k));
        }
        return null;
    }

    /** How many dialogs of this type have been shown in this test. */
    public static int shownCount(Class<? extends Dialog> type) {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d)) n++;
        return n;
    }

    /** A view dialog (CanBaseDialog) of this type laid over the activity's window, or null. */
    public static <T extends View> T overlay(Activity activity, Class<T> type) {
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        for (int k = root.getChildCount() - 1; k >= 0; k--) {
            if (type.isInstance(root.getChildAt(k))) return type.cast(root.getChildAt(k));
        }
        return null;
    }

    /**
     * Makes bindService hand over DownLoadService's own binder with its component name, as Android
     * does (Robolectric otherwise calls onServiceConnected with nulls). BaseReaderActivity binds it.
     */
    public static com.daltavex.allfree.service.DownLoadService bindDownLoadService() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        com.daltavex.allfree.service.DownLoadService service =
                org.robolectric.Robolectric.setupService(com.daltavex.allfree.service.DownLoadService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, com.daltavex.allfree.service.DownLoadService.class), service.onBind(null));
        return service;
    }

    /** Loads and stores the config (API addresses) as the start screen does, for tests that start past it. */
    public static void loadConfig() throws Exception {
        get();
        VCodeActRepository repo = new VCodeActRepository();
        suspend(c -> { repo.getConfigAndInitPath(c); return null; });
    }

    /**
     * Logs a phone user in the way VCodeActivity does, through the app's own repositories: sendsms
     * (answering the click captcha when the server asks for it), mobilebind with the code the server
     * sent, getusertoken as "mkxq", the invite step with the seeded code WELCOME8 for a new number
     * (as ICodeActivity does), then getuserinfobytoken, which stores the user (MapDao "user",
     * App.INSTANCE.dataUserBean). Returns the stored user. Needs kotlin-reflect on the class path:
     * fastjson reads the app's Kotlin ResultBean through it, and without it fails with "sendsms: null".
     */
    public static UserBean signIn(String phone) throws Exception {
        Server s = get();
        VCodeActRepository repo = new VCodeActRepository();
        suspend(c -> { repo.getConfigAndInitPath(c); return null; });
        ResultBean sent = suspend(c -> repo.sendPhoneCode(phone, null, "", c));
        if (sent != null && (sent.getStatus() == 1031 || sent.getStatus() == 1028)) {
            ImageCode img = new ImageCode();
            img.setUserIdentifier(phone);
            img.setVerificaType(2);
            List<FontPoints> taps = new ArrayList<>();
            for (int[] p : captchaTaps(JSON.parseObject(sent.getData(), VerificationBean.class).Image)) {
                FontPoints f = new FontPoints();
                f.setX(p[0]);
                f.setY(p[1]);
                taps.add(f);
            }
            img.setFontPoints(taps);
            sent = suspend(c -> repo.sendPhoneCode(phone, img, "", c));
        }
        if (sent == null || sent.getStatus() != 0) throw new AssertionError("sendsms: " + (sent == null ? null : sent.getMsg()));
        String code = s.lastCode(phone);
        ResultBean bind = suspend(c -> repo.validateCode(phone, code, c));
        if (bind == null || bind.getStatus() != 0) throw new AssertionError("mobilebind: " + (bind == null ? null : bind.getMsg()));
        WanResponse<UserTokenBean> tok = suspend(c -> repo.getApiUserToken("mkxq", bind.getData(), c));
        UserTokenBean t = tok.getData();
        String token = t.getToken();
        if (t.is_invite() == 0) {
            WanResponse<String> inv = suspend(c -> new ICodeActRepository().verifyinviteCode(bind.getData(), "WELCOME8", "mkxq", t.getOpenid(), c));
            token = inv.getData();
        }
        String access = token;
        WanResponse<UserBean> user = suspend(c -> repo.getApiUserInfo(access, "验证码", c));
        shadowOf(Looper.getMainLooper()).idle(); // delivers App.INSTANCE.dataUserBean's postValue
        return user.getData();
    }

    /**
     * Logs in with a third-party platform token (e.g. "qq") as the login screen does: getusertoken,
     * the invite step with WELCOME8 for a new account, then getuserinfobytoken, which stores the
     * user. Such an account has no phone bound.
     */
    @SuppressWarnings("unchecked")
    public static UserBean signInWith(String type, String token) throws Exception {
        get();
        VCodeActRepository repo = new VCodeActRepository();
        suspend(c -> { repo.getConfigAndInitPath(c); return null; });
        UserTokenBean t = ((WanResponse<UserTokenBean>) suspend(c -> repo.getApiUserToken(type, token, c))).getData();
        String access = t.getToken();
        if (t.is_invite() == 0) {
            access = ((WanResponse<String>) suspend(c -> new ICodeActRepository().verifyinviteCode(token, "WELCOME8", type, t.getOpenid(), c))).getData();
        }
        String a = access;
        WanResponse<UserBean> user = suspend(c -> repo.getApiUserInfo(a, type, c));
        shadowOf(Looper.getMainLooper()).idle();
        return user.getData();
    }

    /**
     * A phone ticket (mobilebind's appToken) for a number, as VCodeActivity's code check gets it:
     * sendsms then mobilebind with the code the server sent. For at most the second send to the number
     * within the hour (no captcha).
     */
    public static String phoneTicket(String phone) throws Exception {
        Server s = get();
        VCodeActRepository repo = new VCodeActRepository();
        suspend(c -> { repo.getConfigAndInitPath(c); return null; });
        ResultBean sent = suspend(c -> repo.sendPhoneCode(phone, null, "", c));
        if (sent == null || sent.getStatus() != 0) throw new AssertionError("sendsms: " + (sent == null ? null : sent.getMsg()));
        ResultBean bind = suspend(c -> repo.validateCode(phone, s.lastCode(phone), c));
        if (bind == null || bind.getStatus() != 0) throw new AssertionError("mobilebind: " + (bind == null ? null : bind.getMsg()));
        return JSON.parseObject(bind.getData()).getString("appToken");
    }

    /**
     * Publishes the app's own ad list on the server (a JSON array of AdvertiseBean; "[]" for none) and
     * has a fresh AdvUpHelper (as after a restart) load it the way the launch screen does (getOpenAdv).
     * Tests that publish ads publish "[]" when done, so later tests see none.
     */
    public static void publishAds(String json) throws Exception {
        get().putSetting("ads", json);
        loadConfig();
        java.lang.reflect.Field helper = com.daltavex.allfree.utils.AdvUpHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        int[] passes = {0};
        com.daltavex.allfree.utils.AdvUpHelper.getInstance().getOpenAdv(ad -> passes[0]++);
        waitFor(() -> passes[0] > 0);
        // a cached copy of the list answers first (it may be an older one); the network's answer follows
        long end = System.currentTimeMillis() + 1500;
        while (passes[0] < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if ("[]".equals(json.trim())) helper.set(null, null); // drops slots the older cached copy put back
    }

    /** The centres of the click captcha's red and then blue square, in image pixels (read from the PNG). */
    public static int[][] captchaTaps(String base64Png) throws Exception {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64Png)));
        int[] colours = {0xE53935, 0x1E88E5};
        int[][] taps = new int[colours.length][];
        for (int k = 0; k < colours.length; k++) {
            long sx = 0, sy = 0, n = 0;
            for (int y = 0; y < img.getHeight(); y++) {
                for (int x = 0; x < img.getWidth(); x++) {
                    if ((img.getRGB(x, y) & 0xFFFFFF) == colours[k]) {
                        sx += x;
                        sy += y;
                        n++;
                    }
                }
            }
            taps[k] = new int[] {(int) (sx / Math.max(n, 1)), (int) (sy / Math.max(n, 1))};
        }
        return taps;
    }

    private interface Suspended<T> {
        Object call(Continuation<? super T> c) throws Exception;
    }

    /** Runs one of the app's suspend functions to its end on this thread. */
    @SuppressWarnings("unchecked")
    private static <T> T suspend(Suspended<T> f) throws Exception {
        return (T) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> {
            try {
                return f.call((Continuation<? super T>) c);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }
}
