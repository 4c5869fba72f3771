package com.telbenix.wec;

import com.telbenix.wec.app.App;
import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.entity.cxobject.CXUser;
import com.telbenix.wec.request.room.CXRGetRoomInfo;
import com.telbenix.wec.request.share.CXRAdvice;
import com.telbenix.wec.request.user.CXRModifyUserInfo;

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

    /** A GET to the host the code names reaches this machine with its query; the success delivers the parsed data. */
    @Test
    public void getSendsQueryToThisMachineAndDeliversParsedData() {
        CXRoom room = (CXRoom) Backend.call(new CXRGetRoomInfo("", "100002"));
        assertEquals("r1002", room.get_id());
        assertEquals("朋友圈营销实战", room.getName());
        assertEquals("u1001", room.getAdmin());
    }

    /** A failure delivers the server's message and leaves the raw answer on the request. */
    @Test
    public void failureDeliversServerMessageAndKeepsRawBody() {
        CXRGetRoomInfo request = new CXRGetRoomInfo("", "0404");
        assertEquals("房间不存在", Backend.call(request));
        assertEquals(404, request.getResponseRawJson().optInt("code"));
        assertTrue(request.getResponseString().contains("房间不存在"));
    }

    /** POST and PUT carry their parameters as a JSON body. */
    @Test
    public void postAndPutSendJsonBody() {
        CXUser me = Backend.login("13990000001");
        me.setName("请求测试员");
        assertEquals("请求测试员", ((CXUser) Backend.call(new CXRModifyUserInfo(me, "android"))).getName());

        Backend.call(new CXRAdvice("13990000001", "请求层的意见"));
        assertTrue(Backend.server().advice().stream().anyMatch(a -> "请求层的意见".equals(a.get("content"))));
    }
}
