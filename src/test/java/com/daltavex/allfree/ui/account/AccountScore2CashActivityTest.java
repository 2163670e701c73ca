/*
 * Exercises the withdrawal option grid and the Alipay binding form against TestServer. Each test
 * signs in its own number and sets up the account by calling the server directly through earnGift,
 * verifyRealName and get/post with the user's access token. It then opens the grid with open(),
 * taps a cell with clickOption and follows either the started intent or the dialog laid over the
 * window. The app's CanBaseDialog dialogs are views added to the decor view, so overlay reads the
 * decor view's top child rather than Robolectric's dialog list. get and post return the server's
 * raw JSON, which the tests use to seed state as well as to check it afterwards.
 */
package com.daltavex.allfree.ui.account;

import static com.daltavex.allfree.TestServer.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.daltavex.allfree.App;
import com.daltavex.allfree.R;
import com.daltavex.allfree.TestServer;
import com.daltavex.allfree.api.Api;
import com.daltavex.allfree.model.AccountScore2CashBean;
import com.daltavex.allfree.model.UserBean;
import com.daltavex.allfree.ui.mine.BindPhoneActivity;
import com.daltavex.allfree.ui.mine.UserVerifiedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Withdrawing points to Alipay: the option grid, its gates and the Alipay form (AccountScore2CashActivity). */
@RunWith(RobolectricTestRunner.class)
public class AccountScore2CashActivityTest {

    @Test
    public void withdrawsAnOptionToANewAlipayAccount() throws Exception {
        UserBean user = TestServer.signIn("13800138101");
        earnGift(user); // 100 points
        verifyRealName(user, "张三", "110101199003074514");
        AccountScore2CashActivity cash = open();
        // Position 1 is the first row after the grid's header, and rl_content2 is that row's
        // second cell.
        clickOption(cash, 1, R.id.rl_content2); // [0.3 yuan for new users, 1 yuan = 100 points]
        // The form is started asynchronously after the tap, so the test waits for the intent.
        TestServer.waitFor(() -> shadowOf(cash).peekNextStartedActivity() != null);
        Intent next = shadowOf(cash).getNextStartedActivity();
        assertEquals(AccountBindAliPayActivity.class.getName(), next.getComponent().getClassName());

        AccountBindAliPayActivity alipay = Robolectric.buildActivity(AccountBindAliPayActivity.class, next).setup().get();
        fillAlipay(alipay, "张三", "13800138101");
        // The form finishes itself once the server accepts the application.
        TestServer.waitFor(alipay::isFinishing);
        assertEquals("提现申请已提交", toast());
        // The app reports the change on App's data LiveData; with the 100 points and the limit
        // both used up, score and limit each end at zero.
        Intent change = App.INSTANCE.getDataIntent().getValue();
        assertEquals("ACTION_LIMIT_SCORE_CHANGE", change.getAction());
        assertEquals(0L, change.getLongExtra("score", -1));
        assertEquals(0.0, change.getDoubleExtra("limit", -1), 0.001);
        // Reads the account back from the server to show that the typed Alipay account was stored.
        JSONObject account = get(user, "user_account").getJSONObject("data");
        assertEquals("13800138101", account.getString("alipay_user"));
    }

    @Test
    public void anOptionAboveTheBalanceAsksForMorePointsAndGoesNoFurther() throws Exception {
        UserBean user = TestServer.signIn("13800138102");
        earnGift(user);
        AccountScore2CashActivity cash = open();
        // Row 2, first cell, costs 500 points while earnGift gave 100, so the points dialog is
        // laid over the screen and no activity is started.
        clickOption(cash, 2, R.id.rl_content1); // 5 yuan = 500 points
        assertEquals(cash.getString(R.string.take_cash_score_title), ((TextView) overlay(cash).findViewById(R.id.tv_title)).getText().toString());
        assertNull(shadowOf(cash).peekNextStartedActivity());
        overlay(cash).findViewById(R.id.tv_cancel).performClick(); // closed, so later dialogs are not queued behind it
    }

    @Test
    public void aPhoneAndThenTheRealNameAreAskedForFirst() throws Exception {
        // A qq sign-in has no phone bound, so the first gate opens the bind-phone screen at once.
        TestServer.signInWith("qq", "qq-token-cash-1");
        AccountScore2CashActivity cash = open();
        clickOption(cash, 1, R.id.rl_content2);
        assertEquals(BindPhoneActivity.class.getName(), shadowOf(cash).getNextStartedActivity().getComponent().getClassName());

        // This account has a phone and points but no real-name check, so it stops at the next
        // gate; that check answers asynchronously, which is why this half waits for the intent and
        // the first half does not.
        earnGift(TestServer.signIn("13800138103"));
        AccountScore2CashActivity cash2 = open();
        clickOption(cash2, 1, R.id.rl_content2);
        TestServer.waitFor(() -> shadowOf(cash2).peekNextStartedActivity() != null);
        assertEquals(UserVerifiedActivity.class.getName(), shadowOf(cash2).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAlipayNameOtherThanTheVerifiedOneIsRefused() throws Exception {
        UserBean user = TestServer.signIn("13800138104");
        earnGift(user);
        verifyRealName(user, "李四", "440304198511202326");
        // The form is opened straight from a hand-built AccountScore2CashBean, skipping the grid
        // and its gates.
        Intent intent = new Intent(App.INSTANCE, AccountBindAliPayActivity.class)
                .putExtra("intent_other", new AccountScore2CashBean(100, 1.0, false, 0));
        AccountBindAliPayActivity alipay = Robolectric.buildActivity(AccountBindAliPayActivity.class, intent).setup().get();
        fillAlipay(alipay, "王五", "wangwu@example.com");
        TestServer.waitFor(() -> "支付宝姓名须与实名认证姓名一致".equals(toast()));
        assertFalse(alipay.isFinishing());
        // The score is still 100 on the server, which shows that the refused application took no
        // points.
        assertEquals(100, get(user, "user_account").getJSONObject("data").getIntValue("score"));
    }

    // ---- helpers ----

    static AccountScore2CashActivity open() throws Exception {
        AccountScore2CashActivity cash = Robolectric.buildActivity(AccountScore2CashActivity.class).setup().get();
        RecyclerView grid = cash.findViewById(R.id.can_content_view);
        // More than two items means the header and at least two option rows, which the tests need
        // because they tap rows 1 and 2.
        TestServer.waitFor(() -> grid.getAdapter().getItemCount() > 2);
        return cash;
    }

    /** Taps one cash option: the grid's row (after the header) and which of its two cells. */
    static void clickOption(AccountScore2CashActivity cash, int row, int cell) {
        RecyclerView grid = cash.findViewById(R.id.can_content_view);
        // A 4000-px-high layout binds enough rows for the positions tapped here; without it
        // findViewHolderForAdapterPosition returns null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        grid.findViewHolderForAdapterPosition(row).itemView.findViewById(cell).performClick();
    }

    /** Types the Alipay name and account (twice), agrees and confirms the warning. */
    static void fillAlipay(AccountBindAliPayActivity alipay, String name, String account) throws Exception {
        // Typing waits until the form's loading view is gone.
        TestServer.waitFor(() -> alipay.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        ((EditText) alipay.findViewById(R.id.et_name)).setText(name);
        ((EditText) alipay.findViewById(R.id.et_account)).setText(account);
        ((EditText) alipay.findViewById(R.id.et_account_sure)).setText(account);
        alipay.findViewById(R.id.cb_user_agreement).performClick();
        alipay.findViewById(R.id.tv_apply).performClick();
        // tv_apply lays a warning dialog over the window, and tv_confirm on that dialog sends the
        // application.
        overlay(alipay).findViewById(R.id.tv_confirm).performClick();
    }

    /** The dialog laid over the window last (the app's CanBaseDialog dialogs are views). */
    static View overlay(android.app.Activity act) {
        android.view.ViewGroup root = (android.view.ViewGroup) act.getWindow().getDecorView();
        // The assertion fails when the top child is not a CanBaseDialog, for example when no
        // dialog was shown.
        View top = root.getChildAt(root.getChildCount() - 1);
        assertTrue(top instanceof com.canyinghao.candialog.CanBaseDialog);
        return top;
    }

    /** Claims the new-user gift (100 points) as the reader's gift dialog does. */
    static void earnGift(UserBean user) throws Exception {
        // A status of 0 means the server accepted the gift claim.
        assertEquals(0, post(user, "getnewusergift", new FormBody.Builder().add("gift_type", "1").build()).getIntValue("status"));
    }

    /**
     * Verifies the user's real name the way UserVerifiedActivity does: upload slots, both card
     * pictures to their slots (the card's printed fields as text), then idauth_idcard with isbind=1.
     */
    static void verifyRealName(UserBean user, String name, String id) throws Exception {
        // The data field is itself a JSON string, so it is parsed a second time to get the face
        // and back slot objects.
        JSONObject slots = JSON.parseObject(get(user, "idauth_uploadauth").getString("data"));
        // The face text holds the name and ID number, and the back text holds the validity period.
        String[] cards = {"姓名:" + name + " 公民身份号码:" + id, "有效期限:2020.01.01-2040.01.01"};
        String[] sides = {"face", "back"};
        for (int k = 0; k < 2; k++) {
            JSONObject slot = slots.getJSONObject(sides[k]);
            // The upload address is endpoint/bucket/filepath from the slot, and the Authorization
            // header joins the slot's AccessKeyId with a fixed signature.
            Request put = new Request.Builder().url(slot.getString("endpoint") + "/" + slot.getString("bucket") + "/" + slot.getString("filepath"))
                    .header("Authorization", "OSS " + slot.getJSONObject("token").getString("AccessKeyId") + ":sig")
                    .put(RequestBody.create(MediaType.parse("image/jpeg"), cards[k].getBytes(StandardCharsets.UTF_8))).build();
            try (Response r = new OkHttpClient().newCall(put).execute()) {
                assertEquals(200, r.code());
            }
        }
        JSONObject bound = post(user, "idauth_idcard", new FormBody.Builder().add("image_face", slots.getJSONObject("face").getString("link"))
                .add("image_back", slots.getJSONObject("back").getString("link")).add("isbind", "1").build());
        // The server's msg is the assertion message, so a refusal shows its reason.
        assertEquals(bound.getString("msg"), 0, bound.getIntValue("status"));
    }

    static JSONObject get(UserBean user, String key) throws Exception {
        // Api resolves the key against the loaded config, so signIn or loadConfig must run before
        // these helpers.
        return call(new Request.Builder().url(Api.INSTANCE.getUrlByinterfaceapi(key)).header("access-token", user.getAccess_token()).build());
    }

    static JSONObject post(UserBean user, String key, FormBody form) throws Exception {
        return call(new Request.Builder().url(Api.INSTANCE.getUrlByinterfaceapi(key)).header("access-token", user.getAccess_token()).post(form).build());
    }

    private static JSONObject call(Request request) throws Exception {
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // The HTTP status is not checked; whatever body comes back is parsed as JSON.
            return JSON.parseObject(response.body().string());
        }
    }
}
