package com.telbenix.wec;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telbenix.wec.adapter.MemberAdapter;
import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.entity.cxobject.CXUser;
import com.telbenix.wec.utils.OtherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules a job rests on that its job test would not catch. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /** The member lists page by getCount (skip = count): the title is drawn in the first member's row, not counted as a row. */
    @Test
    public void memberAdapterCountIsThePagingOffset() {
        Application app = RuntimeEnvironment.getApplication();
        MemberAdapter adapter = new MemberAdapter(app,
                new ArrayList<>(Arrays.asList(user("u1", "甲"), user("u2", "乙"))), new CXRoom());
        assertEquals(2, adapter.getCount());

        View first = adapter.getView(0, null, new FrameLayout(app));
        assertEquals("成员 (2)", ((TextView) first.findViewById(R.id.memberitem_tv_header)).getText().toString());
        assertEquals("甲", ((TextView) first.findViewById(R.id.memberitem_tv_name)).getText().toString());
    }

    /** A tap whose handler checks the guard again passes, however slow; a second tap within 500 ms is dropped. */
    @Test
    public void doubleTapGuardPassesOneTapOnce() throws InterruptedException {
        Thread.sleep(510);
        assertFalse(OtherUtils.isFastDoubleClick());
        Thread.sleep(20);
        assertFalse(OtherUtils.isFastDoubleClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(OtherUtils.isFastDoubleClick());
    }

    private static CXUser user(String id, String name) {
        CXUser user = new CXUser();
        user.set_id(id);
        user.setName(name);
        return user;
    }
}
