/*
 * Drives the purchase screen for course "cz01" through its Alipay button, against the test backend
 * and a PayTask whose answer each test sets. Before each test the screen is opened, the test waits
 * until the button is enabled, and the backend's trade ids are copied, so pay() can find the trade
 * a click created by set difference. After each test the PayTask answer goes back to "4000", which
 * the unpaid case relies on.
 */
package com.obterix.zhongxue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.obterix.zhongxue.activity.PurchaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PurchaseTest extends AppTestSupport {
    private PurchaseActivity activity;
    private Set<String> tradesBefore;

    @Before
    public void openPurchase() throws Exception {
        activity = start(PurchaseActivity.class, new Intent().putExtra("course", "cz01"));
        // The snapshot is taken only after the button is enabled, so pay() compares against the
        // trades that existed just before its click.
        waitFor(() -> activity.findViewById(R.id.alipayBtn).isEnabled());
        tradesBefore = new HashSet<String>(backend.trades.keySet());
    }

    @After
    public void answerUnpaidAgain() {
        PayTask.answerWith("4000");
    }

    // Pays, and returns the trade the backend created for it.
    private String pay() throws Exception {
        activity.findViewById(R.id.alipayBtn).performClick();
        waitFor(() -> backend.trades.size() > tradesBefore.size());
        Set<String> created = new HashSet<String>(backend.trades.keySet());
        created.removeAll(tradesBefore);
        // The difference normally holds one id; if a click made several, HashSet order decides
        // which one is returned.
        return created.iterator().next();
    }

    @Test
    public void showsTheSubjectProduct() {
        assertEquals("初中数学全部题目的答案和解析", ((TextView) activity.findViewById(R.id.purchaseDescrText)).getText().toString());
        assertEquals("价格：¥30.0", ((TextView) activity.findViewById(R.id.purchasePriceText)).getText().toString());
    }

    @Test
    public void paidTradeEndsWithSuccessAndResultOk() throws Exception {
        PayTask.answerWith("9000");
        String trade = pay();
        // The "9000" answer alone is not enough: the next test shows that without this mark the
        // screen reports the payment as not complete.
        backend.markPaid(trade);
        waitFor(() -> "购买成功。".equals(dialogMessage()));
        // The client sends the PayTask answer back to the backend, which stores it under
        // "Reported".
        assertEquals("9000", backend.trades.get(trade).get("Reported"));
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tradeTheBackendDoesNotKnowPaidIsNotComplete() throws Exception {
        PayTask.answerWith("9000");
        pay();
        waitFor(() -> "支付未完成。".equals(dialogMessage()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unpaidAndPendingAnswersAreToldToTheUser() throws Exception {
        // No answer is set here, so the "4000" left by the reset applies and is shown as the
        // not-complete toast.
        pay();
        waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        PayTask.answerWith("8000");
        tradesBefore = new HashSet<String>(backend.trades.keySet());
        activity.findViewById(R.id.alipayBtn).performClick();
        waitFor(() -> "支付结果确认中".equals(ShadowToast.getTextOfLatestToast()));
    }
}
