/*
 * Renders room members as item_member rows, reusing row views through ViewHolder. getView fills
 * the name, the avatar via ImageLoader and a role badge from the RoomUtils checks against mRoom,
 * and on row 0 it can show a header whose title follows mType and whose number comes from setCount
 * or the loaded size. setCount and setRoom refresh the list themselves, while setType and
 * setHeaderShow only show at the next redraw. Row clicks go to the listener together with the
 * current room.
 */
package com.telbenix.wec.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbenix.wec.R;
import com.telbenix.wec.entity.cxobject.CXMemberListResult;
import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.entity.cxobject.CXUser;
import com.telbenix.wec.utils.RoomUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 房间成员列表：头像、名字和身份（房主/管理员）。第一行上方可显示带人数的标题（setHeaderShow）。
 * getCount就是数据条数（列表按它分页），标题画在第一行里面。点击一行由本适配器通知OnItemClickResult。
 */
public class MemberAdapter extends BaseArrayListAdapter<CXUser> {

    private CXRoom mRoom;
    // 6 成员，7 在线成员，8 黑名单
    private int mType = 6;
    private boolean mHeaderShow = true;
    /**
     * Stays null until setCount is called; while null, the header falls back to the number of
     * loaded rows.
     */
    private CXMemberListResult.Count mCount;
    private OnItemClickResult mOnItemClickResult;

    public interface OnItemClickResult {
        void onItemClick(CXUser user, CXRoom room);
    }

    public MemberAdapter(Context ctx, List<CXUser> list, CXRoom room) {
        super(ctx, list);
        mRoom = room;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setHeaderShow(boolean headerShow) {
        mHeaderShow = headerShow;
    }

    public void setOnItemClickResult(OnItemClickResult onItemClickResult) {
        mOnItemClickResult = onItemClickResult;
    }

    public void setCount(CXMemberListResult.Count count) {
        mCount = count;
        notifyDataSetChanged();
    }

    public void setRoom(CXRoom room) {
        mRoom = room;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_member, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The header lives inside row 0 instead of in its own view type, so positions map
        // one-to-one onto mDatas.
        final CXUser user = mDatas.get(position);

        // The GONE branch is needed because a recycled view may still carry the header it showed
        // as row 0.
        if (mHeaderShow && position == 0) {
            holder.header.setVisibility(View.VISIBLE);
            holder.header.setText(getHeaderText());
        } else {
            holder.header.setVisibility(View.GONE);
        }
        holder.name.setText(user.getName());
        ImageLoader.getInstance().displayImage(user.getAvatar(), holder.avatar);
        // The owner check runs first, so a user for whom both checks pass is labelled only as
        // owner.
        if (RoomUtils.isAdmin(user, mRoom)) {
            holder.role.setVisibility(View.VISIBLE);
            holder.role.setText("房主");
        } else if (RoomUtils.isManager(user, mRoom)) {
            holder.role.setVisibility(View.VISIBLE);
            holder.role.setText("管理员");
        } else {
            // Hidden explicitly so that a recycled row keeps no badge from the user it showed
            // before.
            holder.role.setVisibility(View.GONE);
        }
        // A new listener is set on every bind so that the captured user matches the row shown now;
        // clicks do nothing until setOnItemClickResult has been called.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickResult != null) {
                    mOnItemClickResult.onItemClick(user, mRoom);
                }
            }
        });
        return convertView;
    }

    /**
     * 例如 "在线成员 (12)"；没有服务器给的人数时用已加载的条数
     */
    private String getHeaderText() {
        // Any mType other than 7 or 8, including the default 6, gets the 成员 title.
        String title = mType == 7 ? "在线成员" : mType == 8 ? "黑名单" : "成员";
        // For instance, with no count set and 5 rows loaded, type 8 reads "黑名单 (5)".
        int total = mCount == null ? getCount() : mCount.getTotalNum();
        return title + " (" + total + ")";
    }

    private static class ViewHolder {
        final TextView header;
        final View item;
        final ImageView avatar;
        final TextView name;
        final TextView role;

        /**
         * Looks up the child views once per inflated row; each id must exist in item_member, or
         * later calls on these fields fail.
         */
        ViewHolder(View convertView) {
            header = (TextView) convertView.findViewById(R.id.memberitem_tv_header);
            item = convertView.findViewById(R.id.memberitem_rl_item);
            avatar = (ImageView) convertView.findViewById(R.id.memberitem_civ_avatar);
            name = (TextView) convertView.findViewById(R.id.memberitem_tv_name);
            role = (TextView) convertView.findViewById(R.id.memberitem_tv_role);
        }
    }
}
