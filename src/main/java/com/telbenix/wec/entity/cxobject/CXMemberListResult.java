/*
 * Holds a room member list response: per-category counts plus the user list, with a filter that
 * picks users by their category code.
 */
package com.telbenix.wec.entity.cxobject;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取房间成员页面
 */
public class CXMemberListResult extends CXObject {
    public Count count;
    public List<CXUser> users;

    /**
     * 根据类型获取用户
     * @param type
     * @return
     */
    public List<CXUser> getUsers(int type){
        // Builds a new list on each call, keeping users whose category equals type in their
        // original order; a null users list makes the loop throw.
        List<CXUser> users = new ArrayList<>();
        for (CXUser user : this.users) {
            if(user.getCategory()==type){
                users.add(user);
            }
        }
        return users;
    }

    public static class Count extends CXObject{

        public int blacklist = 0;
        public int manager = 0;
        public int subscribePerson = 0;
        public int totalCount = 0;

        /**
         * 获取用户总数
         * @return
         */
        public int getTotalNum() {
            int totalNum = blacklist + manager + subscribePerson;
            // Takes the larger of the reported total and the summed counts, e.g. totalCount 5 with
            // 2+1+4=7 returns 7.
            return totalCount > totalNum ? totalCount : totalNum;
        }
    }
}
