package com.telbenix.wec;

import com.telbenix.wec.app.App;
import com.telbenix.wec.request.room.CXRGetRoomInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** CXRM's rules through the real request classes against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    @Before
    public void setUp() {
        Backend.server();
        App.setmCurrentUser(null);
    }

    /** A failure delivers the server's message and leaves the raw answer on the request. */
    @Test
    public void failureDeliversServerMessageAndKeepsRawBody() {
        CXRGetRoomInfo request = new CXRGetRoomInfo("", "0404");
        assertEquals("房间不存在", Backend.call(request));
        assertEquals(404, request.getResponseRawJson().optInt("code"));
        assertTrue(request.getResponseString().contains("房间不存在"));
    }
}
