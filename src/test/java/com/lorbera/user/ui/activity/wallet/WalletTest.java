/*
 * Robolectric tests of the wallet screen, its withdraw form and the withdrawal records list, run
 * against a StubServer whose wallets, walletFlows and withdrawals tables are kept around each
 * test. One test swaps the two list endpoints for a failing handler and checks that every list
 * shows its error view. The others check the seeded balance, K-coins and flows, then a
 * withdrawal's validation, its effect on the stored balance and its listing.
 */
package com.lorbera.user.ui.activity.wallet;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.hs.jiaobei.stub.StubServer;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.user.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static com.hs.jiaobei.TestSupport.awaitNext;
import static com.hs.jiaobei.TestSupport.freshApp;
import static com.hs.jiaobei.TestSupport.keepTables;
import static com.hs.jiaobei.TestSupport.launchStartedForResult;
import static com.hs.jiaobei.TestSupport.returnResult;
import static com.hs.jiaobei.TestSupport.text;
import static com.hs.jiaobei.TestSupport.viewWithText;
import static com.hs.jiaobei.TestSupport.waitFor;
import static com.hs.jiaobei.stub.StubServer.str;
import static com.lorbera.user.ui.activity.file.MyFileActivityTest.fromMeTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The wallet: balance, K-coins and their flows; withdrawing checks the amount, lowers the balance and is listed. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    private StubServer server;
    private Runnable restore;

    @Before
    public void setUp() throws Exception {
        server = freshApp();
        // tearDown runs this Runnable, since the withdrawal test lowers a balance and adds a
        // record.
        restore = keepTables("wallets", "walletFlows", "withdrawals");
    }

    @After
    public void tearDown() {
        restore.run();
    }

    /**
     * Searches the whole window for a view showing this exact text.
     */
    private static boolean shows(Activity screen, String text) {
        return viewWithText(screen.getWindow().getDecorView(), text) != null;
    }

    private static void fill(Activity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * A list counts as failed when the error view of its MultiStateView is visible.
     */
    private static boolean failShown(Activity screen, int id) {
        return ((MultiStateView) screen.findViewById(id)).getView(MultiStateView.VIEW_STATE_ERROR).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listsThatFailToLoadShowTheirFailView() throws Exception {
        String flows = "/teacher/user/pageTeacherWalletFlowing", withdrawals = "/micro/teacherWithdrawal/pageTeacherWithdrawal";
        // The original handlers are read from StubServer's private handlers field by reflection,
        // because server.on only replaces them and the test must put them back afterwards.
        Map<String, StubServer.Handler> handlers = ReflectionHelpers.getField(server, "handlers");
        StubServer.Handler flowsHandler = handlers.get(flows), withdrawalsHandler = handlers.get(withdrawals);
        // Every request to either endpoint throws Fail with status 500, so both lists load with an
        // error.
        StubServer.Handler busy = call -> {
            throw new StubServer.Fail(500, "服务器繁忙");
        };
        server.on(flows, busy);
        server.on(withdrawals, busy);
        // The finally block puts the original handlers back even when a wait or assertion fails.
        try {
            WalletActivity wallet = (WalletActivity) fromMeTab("13900000001", "3", "钱包");
            // Both of the wallet's lists, multiStateView and multiStateViews, must show their
            // error views.
            waitFor(() -> failShown(wallet, R.id.multiStateView) && failShown(wallet, R.id.multiStateViews));
            wallet.findViewById(R.id.tv_selloff).performClick();
            // The records screen is reached through the withdraw form's record button; it must
            // fail as well.
            launchStartedForResult(wallet).findViewById(R.id.tv_record).performClick();
            Activity records = awaitNext();
            waitFor(() -> failShown(records, R.id.multiStateView));
        } finally {
            server.on(flows, flowsHandler);
            server.on(withdrawals, withdrawalsHandler);
        }
    }

    @Test
    public void walletShowsBalanceKCoinsAndBothFlows() throws Exception {
        WalletActivity wallet = (WalletActivity) fromMeTab("13900000001", "3", "钱包");
        // These values come from the seeded wallet of this teacher account.
        waitFor(() -> "356.50".equals(text(wallet, R.id.tv_money)) && "120".equals(text(wallet, R.id.tv_kmoney))
                && shows(wallet, "+200.00元") && shows(wallet, "SY1002"));
        // Switching to K-coins replaces the money flows, so coin rows appear and the +200.00元 row
        // is gone.
        wallet.findViewById(R.id.tv_click_kmoney).performClick();
        waitFor(() -> shows(wallet, "发布通知奖励") && shows(wallet, "-10个"));
        assertTrue(!shows(wallet, "+200.00元"));
    }

    @Test
    public void withdrawalIsCheckedThenLowersTheBalanceAndIsListed() throws Exception {
        WalletActivity wallet = (WalletActivity) fromMeTab("13900000001", "3", "钱包");
        waitFor(() -> "356.50".equals(text(wallet, R.id.tv_money)));
        wallet.findViewById(R.id.tv_selloff).performClick();
        // The form is started for a result and opens with the same 356.50 as usable money.
        SellOffActivity form = launchStartedForResult(wallet);
        assertEquals("356.50", text(form, R.id.tv_usable_money));
        fill(form, R.id.et_name, "王老师");
        fill(form, R.id.et_bank, "中国银行");
        fill(form, R.id.et_branch_bank, "阳光支行");
        fill(form, R.id.et_bank_number, "6217000033334444");
        // The amount 0.00 is rejected as a wrong amount before the balance is compared.
        fill(form, R.id.et_edit_money, "0.00");
        form.findViewById(R.id.tv_selloff).performClick();
        assertEquals("金额输入有误，请重新输入！", ShadowToast.getTextOfLatestToast());
        // 356.51 is one cent above the 356.50 balance, so it is refused as too little balance.
        fill(form, R.id.et_edit_money, "356.51");
        form.findViewById(R.id.tv_selloff).performClick();
        assertEquals("您的余额不足，请重新输入！", ShadowToast.getTextOfLatestToast());

        // A valid amount with one decimal place; 356.50 − 100.5 leaves 256.00.
        fill(form, R.id.et_edit_money, "100.5");
        form.findViewById(R.id.tv_selloff).performClick();
        waitFor(form::isFinishing);
        assertEquals("提现成功！", ShadowToast.getTextOfLatestToast());
        // The server's wallet row for teacherId 2001 already holds the lowered balance when the
        // form finishes.
        assertEquals("256.00", str(server.find("wallets", "teacherId", "2001"), "money"));
        // Handing the form's result back makes the wallet show the new balance and a withdrawal
        // row numbered TX2.
        returnResult(wallet, form);
        waitFor(() -> "256.00".equals(text(wallet, R.id.tv_money)) && shows(wallet, "提现单号：TX2"));

        wallet.findViewById(R.id.tv_selloff).performClick();
        launchStartedForResult(wallet).findViewById(R.id.tv_record).performClick();
        Activity records = awaitNext();
        assertTrue(records instanceof SellOffRecordActivity);
        // The new record shows −100.50元 and the bank with the last four digits of the card number
        // 6217000033334444. Both a pending status and a paid status must appear in the list.
        waitFor(() -> shows(records, "-100.50元") && shows(records, "中国银行（4444）") && shows(records, "审核中") && shows(records, "已打款"));
    }
}
