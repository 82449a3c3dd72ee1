/*
 * Checks two custom views and the list base classes without any network. It covers WheelView's
 * selection as it scrolls, and how BaseRecyclerAdapter and RefreshRecyclerView behave for the
 * paging lists. Each test builds views on a bare Activity. show() sets the content and idles the
 * main looper, so layout and bound rows exist before the assertions. Row and Adapter are the
 * smallest concrete subclasses: Row binds a string into a one-line list item and records clicks
 * into a list the Adapter owns.
 */
package com.syretec.huadou.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syretec.huadou.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The wheel's selection, and the list base that the school and comment lists page with. */
@RunWith(RobolectricTestRunner.class)
public class ListViewsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void show(View view) {
        activity.setContentView(view);
        // Idling the main looper runs the pending layout passes so children and sizes are real.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wheelSelectsTheRowScrolledToTheMiddleAndClampsAtTheEnd() {
        WheelView wheel = new WheelView(activity);
        // With an offset of 1 the wheel's height holds three rows, one padding row above and
        // below, which is why the row height below is height / 3.
        wheel.setOffset(1);
        wheel.setItems(new ArrayList<>(Arrays.asList("一年级", "二年级", "三年级")));
        show(wheel);
        final List<String> heard = new ArrayList<>();
        wheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                heard.add(selectedIndex + item);
            }
        });
        assertEquals(0, wheel.getSeletedIndex());
        assertEquals("一年级", wheel.getSeletedItem());

        // Scrolling two row heights down puts index 2 in the middle.
        int row = wheel.getHeight() / 3;
        wheel.scrollTo(0, row * 2);
        assertEquals(2, wheel.getSeletedIndex());
        assertEquals("三年级", wheel.getSeletedItem());
        // Nine rows is far past the end, yet the selection stays at the last index. The listener
        // heard only one change, to 2, so the clamped scroll produced no repeat.
        wheel.scrollTo(0, row * 9);
        assertEquals(2, wheel.getSeletedIndex());
        assertEquals(Arrays.asList("2三年级"), heard);
    }

    static class Row extends BaseViewHolder<String> {
        final List<String> clicked;

        Row(ViewGroup parent, List<String> clicked) {
            // Inflates the platform's one-line list item, whose root is the TextView setData
            // writes into.
            super(parent, android.R.layout.simple_list_item_1);
            this.clicked = clicked;
        }

        @Override
        public void setData(String data) {
            ((TextView) itemView).setText(data);
        }

        @Override
        public void onItemClick(String data) {
            clicked.add(data);
        }
    }

    static class Adapter extends BaseRecyclerAdapter<String> {
        /**
         * Lives on the adapter so every Row it creates appends to the same list.
         */
        final List<String> clicked = new ArrayList<>();

        Adapter(Activity activity) {
            super(activity);
        }

        @Override
        public BaseViewHolder<String> onCreateHolder(ViewGroup parent, int viewType) {
            return new Row(parent, clicked);
        }
    }

    /**
     * Builds "row<from>" up to "row<from+count-1>", so successive addAll calls continue the
     * numbering.
     */
    private static List<String> rows(int from, int count) {
        List<String> list = new ArrayList<>();
        for (int i = from; i < from + count; i++) {
            list.add("row" + i);
        }
        return list;
    }

    @Test
    public void headerComesFirstAndRowsBindAndClickTheirItems() {
        Adapter adapter = new Adapter(activity);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        TextView header = new TextView(activity);
        assertNull(adapter.getHeader());
        // The header is set before the rows are added and takes adapter position 0.
        adapter.setHeader(header);
        adapter.addAll(rows(0, 3));
        adapter.addAll(rows(3, 2));
        show(list);

        // The header counts as an item (5 rows + 1 header = 6). The static total counts data rows
        // only, and being static it is shared by all adapter instances.
        assertEquals(6, adapter.getItemCount());
        assertEquals(5, BaseRecyclerAdapter.total);
        // The header is wrapped in a container view rather than added as the row itself.
        assertSame(header, ((ViewGroup) list.getChildAt(0)).getChildAt(0));
        TextView first = (TextView) list.getChildAt(1);
        assertEquals("row0", first.getText().toString());
        first.performClick();
        assertEquals(Arrays.asList("row0"), adapter.clicked);

        adapter.clear();
        // clear removes the data rows but keeps the header, so one item remains and total drops to
        // 0.
        assertEquals(1, adapter.getItemCount());
        assertEquals(0, BaseRecyclerAdapter.total);
    }

    @Test
    public void loadMoreStopsAfterNoMoreUntilTheNextRefresh() {
        RefreshRecyclerView refreshView = new RefreshRecyclerView(activity);
        refreshView.setLayoutManager(new LinearLayoutManager(activity));
        Adapter adapter = new Adapter(activity);
        // 60 rows are enough that a 100 px scroll cannot reach the end.
        adapter.addAll(rows(0, 60));
        refreshView.setAdapter(adapter);
        final int[] loads = {0};
        refreshView.setLoadMoreAction(new RefreshRecyclerView.Action() {
            @Override
            public void onAction() {
                loads[0]++;
            }
        });
        show(refreshView);
        RecyclerView list = (RecyclerView) refreshView.findViewById(R.id.rv_refresh);

        list.scrollBy(0, 100);
        assertEquals(0, loads[0]);
        list.scrollBy(0, 100000);
        // Reaching the end fires the load-more action once.
        assertEquals(1, loads[0]);
        list.scrollBy(0, 10);
        // A further scroll while that load is pending does not fire it again.
        assertEquals(1, loads[0]);

        // After showNoMore, reaching the end fires nothing.
        refreshView.showNoMore();
        list.scrollBy(0, -200);
        list.scrollBy(0, 100000);
        assertEquals(1, loads[0]);

        // A refresh cycle, showing and then dismissing the refresh indicator, re-arms load-more,
        // so the next end scroll makes the second load.
        refreshView.showSwipeRefresh();
        refreshView.dismissSwipeRefresh();
        list.scrollBy(0, -200);
        list.scrollBy(0, 100000);
        assertEquals(2, loads[0]);
    }
}
