/*
 * Turns one result JSON object into a fixed sequence of pages: four text pages followed by a page
 * of recommended rooms. All fragments are built eagerly in the constructor and kept in a list,
 * which the pager reads by index. Parsing failures are caught per page, so bad input gives fewer
 * or empty pages rather than an exception.
 */
package com.telbenix.wec.adapter.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.ui.fragment.RecommendFragment;
import com.telbenix.wec.ui.fragment.ResultFragment;
import com.telbenix.wec.utils.LogUtils;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResultFragmentStateAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Fragment> mResultFragments = new ArrayList<>();
    /**
     * The first four keys map to text pages in this order; the last key is read separately as the
     * room list.
     */
    private static final String [] JSON_PARAM = {"mainText", "subtext1", "subtext2", "finalText", "recommends"};

    public ResultFragmentStateAdapter(FragmentManager fm, JSONObject data) {
        super(fm);
        // Stopping at length - 1 leaves "recommends" out of the loop; i becomes the page's
        // position, 0 to 3.
        for(int i=0; i<JSON_PARAM.length - 1; i++){
            ResultFragment fragment = new ResultFragment();
            fragment.setPosition(i);
            // Both sub-text pages read from one "subtext" array, e.g. {"subtext":["a","b"]} gives
            // page 1 "a" and page 2 "b". A missing array or a short one throws, is caught, and the
            // fragment is still added with no result set.
            if(JSON_PARAM[i].equals("subtext1")){
                try {
                    fragment.setResult(data.optJSONArray("subtext").getString(0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if(JSON_PARAM[i].equals("subtext2")){
                try {
                    fragment.setResult(data.optJSONArray("subtext").getString(1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                // optString yields an empty string for a missing key, so these pages never throw.
                fragment.setResult(data.optString(JSON_PARAM[i]));
            }
            mResultFragments.add(fragment);
        }
        // If "recommends" is absent, rooms is null and rooms.toString() throws inside the try, so
        // no room page is added and getCount is 4 instead of 5.
        JSONArray rooms = data.optJSONArray("recommends");
        ObjectMapper mObjectMapper = new ObjectMapper();
        // Jackson needs the element type spelled out to build CXRoom objects instead of generic
        // maps.
        JavaType javaType = mObjectMapper.getTypeFactory().constructParametricType(List.class, CXRoom.class);
        try {
            ArrayList<CXRoom> result = mObjectMapper.readValue(rooms.toString(), javaType);
            RecommendFragment fragment = new RecommendFragment().setRooms(result);
            mResultFragments.add(fragment);
        } catch (Exception e) {
            LogUtils.i("Json转换为List<CXRoom>失败!");
            e.printStackTrace();
        }
    }

    @Override
    public Fragment getItem(int position) {
        return mResultFragments.get(position);
    }

    @Override
    public int getCount() {
        return mResultFragments.size();
    }
}
