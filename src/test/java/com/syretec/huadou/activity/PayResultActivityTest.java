/*
 * Builds PayResultActivity from the extras a pay screen sends. It checks which of the success and
 * failure views shows, how the receipt formats its fields, and that each result's button finishes
 * the screen. RegularActivity is checked only for its back button.
 */
package com.syretec.huadou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.syretec.huadou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pay result (failure view or receipt) and the rules page, as the pay screen opens them. */
@RunWith(RobolectricTestRunner.class)
public class PayResultActivityTest {

    /**
     * Reads a view's text by id; the activity must already be set up.
     */
    private static String text(PayResultActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void receiptShowsTheOrderAndFailureOnlyTheRetry() {
        // The time extra is a compact digit string of date and time; the receipt is expected to
        // split it into year, month, day and clock parts with Chinese unit labels.
        Intent paid = new Intent().putExtra("state", "success").putExtra("order_num", "5f3a0001")
                .putExtra("price", "6.00").putExtra("payway", "微信支付").putExtra("time", "20240105093007");
        PayResultActivity receipt = Robolectric.buildActivity(PayResultActivity.class, paid).setup().get();
        assertEquals(View.VISIBLE, receipt.findViewById(R.id.ll_success_view).getVisibility());
        assertEquals(View.GONE, receipt.findViewById(R.id.ll_fail_view).getVisibility());
        // The price extra is shown with a yuan sign in front.
        assertEquals("¥6.00", text(receipt, R.id.tv_price));
        assertEquals("5f3a0001", text(receipt, R.id.tv_order_num));
        assertEquals("微信支付", text(receipt, R.id.tv_pay_way));
        assertEquals("2024年01月05日 09:30:07", text(receipt, R.id.tv_time));
        receipt.findViewById(R.id.tv_finish_toseemyprice).performClick();
        assertTrue(receipt.isFinishing());

        // A failure gets only the state extra, with none of the order fields.
        PayResultActivity fail = Robolectric.buildActivity(PayResultActivity.class,
                new Intent().putExtra("state", "fail")).setup().get();
        assertEquals(View.VISIBLE, fail.findViewById(R.id.ll_fail_view).getVisibility());
        assertEquals(View.GONE, fail.findViewById(R.id.ll_success_view).getVisibility());
        fail.findViewById(R.id.tv_finish_topay).performClick();
        assertTrue(fail.isFinishing());
    }

    @Test
    public void rulesPageClosesWithItsBackButton() {
        RegularActivity rules = Robolectric.buildActivity(RegularActivity.class).setup().get();
        rules.findViewById(R.id.iv_return).performClick();
        assertTrue(rules.isFinishing());
    }
}
