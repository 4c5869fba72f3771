/*
 * Observer told the new room or user when that data changes; registered and notified through
 * UpdateDataSubject.
 */
package com.telbenix.wec.listener;

import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.entity.cxobject.CXUser;

public interface UpdateDataListener {

    /**
     * 房间数据发送变化
     * @param room
     */
    void onRoomChange(CXRoom room);

    /**
     * 用户数据发送变化
     * @param user
     */
    void onUserChange(CXUser user);
}
