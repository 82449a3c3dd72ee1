/*
 * Tests for the child-info screen and the add/edit form it opens. With no child saved, the screen
 * shows its empty panel. The form rejects incomplete or malformed input with toasts, one check at
 * a time, then saves the child to the signed-in member's student. Reopening the screen shows the
 * saved child, and editing changes the same student record. In appointment mode, an enrolment
 * attempt without child info fails and records nothing.
 */
package com.syretec.huadou.activity.nearkinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.syretec.huadou.R;
import com.syretec.huadou.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import standin.KinderApi;
import standin.State;

/** Job 4: the child's info, shown or empty, added and then edited. */
@RunWith(RobolectricTestRunner.class)
public class KindChildInfoActivityTest {

    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    @Test
    public void addsTheChildThenEditsIt() {
        State.SubUser mom = Kinder.signIn("13800000031", "mom");
        KindChildInfoActivity info = Kinder.start(KindChildInfoActivity.class, new Intent());
        // A member with no student shows ll_noinfo and hides ll_hasinfo.
        TestSupport.waitFor(() -> info.findViewById(R.id.ll_noinfo).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, info.findViewById(R.id.ll_hasinfo).getVisibility());
        assertEquals("返回", Kinder.text(info, R.id.tv_return));
        info.findViewById(R.id.tv_add_child_info).performClick();
        KindAddChildInfoActivity add = Kinder.follow(info, KindAddChildInfoActivity.class);
        // Opening the form finishes the info screen, so the info screen does not stay underneath.
        assertTrue(info.isFinishing());
        assertEquals("保存信息", Kinder.text(add, R.id.tv_save_info));

        ((EditText) add.findViewById(R.id.et_name)).setText("小宝");
        ((EditText) add.findViewById(R.id.et_phone)).setText("1390000");
        add.findViewById(R.id.tv_save_info).performClick();
        // Name and phone are filled but gender and birthday are not, so the completeness check
        // fails first.
        assertEquals("信息填写不完整", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.tv_gender).performClick();
        Kinder.tapInDialog("女");
        add.findViewById(R.id.tv_birth).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Confirming the date popup without scrolling it picks today.
        Kinder.tap(picker.getContentView(), "确定");
        // Locale.US keeps the digits and the yyyy-MM-dd layout the same as the form's date text.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        assertEquals(today, Kinder.text(add, R.id.tv_birth));
        add.findViewById(R.id.tv_save_info).performClick();
        // Now every field is filled, so the next check is the phone number, which the seven-digit
        // 1390000 fails.
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_phone)).setText("13900000000");
        add.findViewById(R.id.tv_save_info).performClick();
        TestSupport.waitFor(add::isFinishing);
        assertEquals("宝宝信息已保存", ShadowToast.getTextOfLatestToast());
        // The saved gender and birthday must match what was picked in the dialog and the popup.
        KinderApi.Student child = Kinder.store().member(mom.userID).student;
        assertEquals("女", child.gender);
        assertEquals(today, child.birthday);

        KindChildInfoActivity again = Kinder.start(KindChildInfoActivity.class, new Intent());
        TestSupport.waitFor(() -> "小宝".equals(Kinder.text(again, R.id.tv_name)));
        assertEquals("13900000000", Kinder.text(again, R.id.tv_phone));
        again.findViewById(R.id.tv_change_info).performClick();
        KindAddChildInfoActivity edit = Kinder.follow(again, KindAddChildInfoActivity.class);
        // In edit mode the form's button reads 修改信息 and the fields come prefilled.
        assertEquals("修改信息", Kinder.text(edit, R.id.tv_save_info));
        assertEquals("女", Kinder.text(edit, R.id.tv_gender));
        ((EditText) edit.findViewById(R.id.et_name)).setText("大宝");
        edit.findViewById(R.id.tv_save_info).performClick();
        TestSupport.waitFor(edit::isFinishing);
        assertEquals("大宝", Kinder.store().member(mom.userID).student.name);
        // The stuID is unchanged, so the edit updated the existing student instead of adding a new
        // one.
        assertEquals(child.stuID, Kinder.store().member(mom.userID).student.stuID);
    }

    @Test
    public void anEnrolmentNeedsTheChildsInfo() {
        Kinder.signIn("13800000032", "mom");
        KinderApi.School school = KinderApi.addSchool(standin.StandInServer.state(), "x", "园", 30, 120);
        KindChildInfoActivity info = Kinder.start(KindChildInfoActivity.class,
                new Intent().putExtra("type", "appointment").putExtra("schoolID", school.id));
        TestSupport.waitFor(() -> info.findViewById(R.id.ll_noinfo).getVisibility() == View.VISIBLE);
        // In this mode tv_return triggers the enrolment. It fails because no child info exists.
        info.findViewById(R.id.tv_return).performClick();
        TestSupport.waitFor(() -> "预约失败".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the store's first member and expects no enrolment to have been recorded.
        assertTrue(Kinder.store().members.values().iterator().next().enrolls.isEmpty());
    }
}
