/*
 * Process-wide singleton that keeps UpdateDataListener observers and broadcasts room or user
 * changes to each in registration order. addListener ignores a listener already present,
 * removeListener ignores one that is absent, and callRoomChange and callUserChange are the public
 * entry points to the private loops. getInstance creates the instance lazily on first call.
 */
package com.telbenix.wec.listener;

import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.entity.cxobject.CXUser;

import java.util.ArrayList;

public class UpdateDataSubject {

    private static UpdateDataSubject instance;

    private ArrayList<UpdateDataListener> listeners =
            new ArrayList<>();

    private UpdateDataSubject() {
    }

    public static synchronized UpdateDataSubject getInstance() {
        if (instance == null) {
            instance = new UpdateDataSubject();
        }
        return instance;
    }

    public void addListener(UpdateDataListener listener) {
        // contains uses equals, so a listener is stored once however often it registers.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(UpdateDataListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    private void onRoomChange(CXRoom room) {
        for (int i = 0; i < listeners.size(); i++) {
            // Null entries are skipped; a null listener can be stored because contains and add
            // accept null.
            if (listeners.get(i) != null) {
                listeners.get(i).onRoomChange(room);
            }
        }
    }

    private void onUserChange(CXUser user) {
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i) != null) {
                listeners.get(i).onUserChange(user);
            }
        }
    }


    public void callRoomChange(CXRoom newRoom) {
        onRoomChange(newRoom);
    }

    public void callUserChange(CXUser newUser) {
        onUserChange(newUser);
    }
}
