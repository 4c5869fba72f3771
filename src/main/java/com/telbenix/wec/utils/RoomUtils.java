/*
 * Answers role and membership questions about a user in a room: admin, manager or either, plus
 * whether the current user subscribed to or pinned the room. The currentUser variants pass
 * App.getCurrentUser() into the general checks. The role checks return false instead of throwing
 * when the user, its id or the room is null.
 */
package com.telbenix.wec.utils;

import com.telbenix.wec.app.App;
import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.entity.cxobject.CXUser;

public class RoomUtils {

    public static boolean isAdmin(CXUser user, CXRoom room) {
        boolean isAdmin = false;
        // A user with a null or empty id is never an admin.
        if (user != null && user.get_id() != null && user.get_id().length() != 0){
            if (room != null && ( room.getAdmin() != null || room.getAdminUser() != null)){
                // Matches either the room's admin id string or the id of its admin user object. &&
                // binds tighter than ||, so the second test runs only when getAdminUser() is
                // non-null.
                if (user.get_id().equals(room.getAdmin()) || room.getAdminUser() != null && user.get_id().equals(room.getAdminUser().get_id()))
                    isAdmin = true;
            }
        }
        return isAdmin;
    }


    public static boolean isManager(CXUser user, CXRoom room) {
        boolean isManager = false;
        if (user != null && user.get_id() != null && user.get_id().length() != 0){
            if (room != null && room.getManagers() != null) {
                // contains compares the user id against each manager entry with equals.
                if (room.getManagers().contains(user.get_id()))
                    isManager = true;
            }
        }
        return isManager;
    }

    public static boolean isAdminOrManager(CXUser user, CXRoom room) {
        boolean isAdminOrManager = false;
        if (isAdmin(user, room) || isManager(user, room))
            isAdminOrManager = true;
        return isAdminOrManager;
    }

    public static boolean currentUserIsAdmin(CXRoom room) {
        return isAdmin(App.getCurrentUser(), room);
    }

    public static boolean currentUserIsManager(CXRoom room) {
        return isManager(App.getCurrentUser(), room);
    }

    public static boolean currentUserIsAdminOrManager(CXRoom room) {
        return isAdminOrManager(App.getCurrentUser(), room);
    }

    public static boolean isSubscribe(CXRoom room) {
        boolean isSubscribe = false;
        // True only when the current user exists, has a subscribe list, and that list holds this
        // room's id.
        if (App.getCurrentUser() != null && App.getCurrentUser().getSubscribeRooms() != null && App.getCurrentUser().getSubscribeRooms().contains(room.get_id()))
            isSubscribe = true;
        return isSubscribe;
    }

    public static boolean isSticky(CXRoom room) {
        boolean isSticky = false;
        // Same test as isSubscribe, against the user's sticky-room list.
        if (App.getCurrentUser() != null && App.getCurrentUser().getStickyRooms() != null && App.getCurrentUser().getStickyRooms().contains(room.get_id()))
            isSticky = true;
        return isSticky;
    }


}
