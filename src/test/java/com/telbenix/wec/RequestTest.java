package com.telbenix.wec;

import com.telbenix.wec.app.App;
import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.request.room.CXRGetChatHistory;
import com.telbenix.wec.request.room.CXRGetRoomInfo;
import com.telbenix.wec.request.room.CXRGetUserRooms;

import java.util.List;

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

    /** A chat history request built without a room still parses the server's chat records. */
    @Test
    public void chatHistoryWithoutRoomParsesRecords() {
        Backend.login("13800000003");
        CXRGetChatHistory request = new CXRGetChatHistory(Backend.room("r1001"), 30);
        List<?> messages = (List<?>) Backend.call(request);
        assertTrue(messages.size() > 0);
        assertEquals(messages.size(), new CXRGetChatHistory().parseResultAsObject(request.getResponseDataJson()).size());
    }

    /** My rooms come a page at a time: limit and skip reach the server. */
    @Test
    public void userRoomsPage() {
        Backend.login("13800000001");
        List<CXRoom> all = (List<CXRoom>) Backend.call(new CXRGetUserRooms());
        List<CXRoom> page = (List<CXRoom>) Backend.call(new CXRGetUserRooms(1, 1));
        assertEquals(1, page.size());
        assertEquals(all.get(1).get_id(), page.get(0).get_id());
    }
}
