/*
 * Renders a list of chat Message objects. Each row uses the right layout for sent messages or the
 * left layout for received ones and is bound through a cached ViewHolder. System messages show
 * only their text in the date line. Other messages show avatar, name, bubble, a time header when
 * the minute changes and a send-state indicator. Touches are passed to
 * ChatActivity.OnChatItemClickListener with the row position, and refresh swaps the whole backing
 * list.
 */
package com.telbenix.wec.ui.customview.chat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbenix.wec.R;
import com.telbenix.wec.app.App;
import com.telbenix.wec.entity.cxobject.CXUser;
import com.telbenix.wec.ui.customview.CircleImageView;
import com.telbenix.wec.ui.customview.chat.ChatActivity;
import com.telbenix.wec.ui.customview.chat.bean.ChatTextMessage;
import com.telbenix.wec.ui.customview.chat.bean.Message;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * @Description:聊天适配器
 */

public class ChatAdapter extends BaseAdapter {
    /**
     * Never null after the constructor or refresh, so an empty list simply gives zero rows.
     */
    private List<Message> datas = new ArrayList<Message>();
    private final Context cxt;
    private boolean isLoding = false;
    private ChatActivity.OnChatItemClickListener listener;
    private ImageLoader imageLoader;
    /**
     * Scratch values that checkDate overwrites on every call; they mean nothing outside one call.
     */
    private int oldYear, oldMonth = 0, oldDay = 0, dayOfYear = 0;
    /**
     * One Calendar is reused for every row, and checkDate switches it between the message time and
     * the current time.
     */
    private Calendar cal = Calendar.getInstance();

    public ChatAdapter(Context context,
                       List<Message> datas,
                       ChatActivity.OnChatItemClickListener listener) {
        this.cxt = context;
        // A null list becomes an empty one, so getCount and getView never see null.
        this.datas = datas == null ? new ArrayList<Message>(0) : datas;
        notifyDataSetChanged();

        this.listener = listener;
        imageLoader = ImageLoader.getInstance();
    }

    public void refresh(List<Message> datas) {
        // Keeps the caller's list as the backing data instead of making a copy.
        this.datas = (datas == null ? new ArrayList<Message>(0) : datas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when rows are inserted or removed.
        return position;
    }

    /**
     * 区分发送与接收的布局类型
     */
    @Override
    public int getItemViewType(int position) {
        // Must stay within 0..getViewTypeCount()-1.
        if (datas.get(position).getIsSend())
            return 1;//右边布局
        return 0;//左边布局
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the ListView recycle left rows only into left rows. Layouts are inflated
        // only when convertView is null, so a single type would reuse a row with the wrong side's
        // layout.
        return 2;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Message data = datas.get(position);
        ViewHolder holder = null;
        // New rows are inflated and their views looked up once; recycled rows get their holder
        // back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            if (data.getIsSend()) {
                convertView = View.inflate(
                        cxt, R.layout.chat_item_list_right, null);
            } else {
                convertView = View.inflate(
                        cxt, R.layout.chat_item_list_left, null);
            }
            holder.layout_content = (RelativeLayout) convertView
                    .findViewById(R.id.chat_item_layout_content);
            holder.img_avatar = (CircleImageView) convertView
                    .findViewById(R.id.chat_item_avatar);
            holder.img_sendfail = (ImageView) convertView
                    .findViewById(R.id.chat_item_fail);
            holder.progress = (ProgressBar) convertView
                    .findViewById(R.id.chat_item_progress);
            holder.tv_chatcontent = (TextView) convertView
                    .findViewById(R.id.chat_item_content_text);
            holder.tv_date = (TextView) convertView
                    .findViewById(R.id.chat_item_date);
            holder.tv_sender_name = (TextView) convertView.findViewById(R.id.chat_sender_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // System rows show their text in the date line and hide everything else.
        if (data.isSystemMessage()) {
            holder.tv_date.setText(data.getSystemContent());
            holder.tv_date.setVisibility(View.VISIBLE);

            holder.img_avatar.setVisibility(View.GONE);
            holder.img_sendfail.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
            holder.layout_content.setVisibility(View.GONE);
            holder.tv_chatcontent.setVisibility(View.GONE);
            holder.tv_sender_name.setVisibility(View.GONE);
        } else {
            // Every view is made visible again because a recycled holder may come from a system
            // row that hid them.
            holder.tv_date.setText(data.getSystemContent());
            holder.tv_date.setVisibility(View.GONE);

            holder.img_avatar.setVisibility(View.VISIBLE);
            holder.img_sendfail.setVisibility(View.VISIBLE);
            holder.progress.setVisibility(View.VISIBLE);
            holder.layout_content.setVisibility(View.VISIBLE);
            holder.tv_chatcontent.setVisibility(View.VISIBLE);
            holder.tv_sender_name.setVisibility(View.VISIBLE);


            // The pattern yields 16 characters, and substring(11, 16) takes the "HH:mm" part at
            // its end.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            //将第一条记录的时间显示出来
            if (position == 0) {
                holder.tv_date.setText(checkDate(datas.get(position).getTime()) + df.format(datas.get(position).getTime()).substring(11, 16));
                holder.tv_date.setVisibility(View.VISIBLE);
            } else if (compareDate(datas.get(position).getTime(),
                    datas.get(position - 1).getTime())) {
                holder.tv_date.setText(checkDate(datas.get(position).getTime()) + df.format(datas.get(position).getTime()).substring(11, 16));
                holder.tv_date.setVisibility(View.VISIBLE);
            } else {
                holder.tv_date.setVisibility(View.GONE);
            }

            // 文本消息
            if (data.getType() == 3) {
                holder.tv_chatcontent.setVisibility(View.VISIBLE);
                if (data.getIsBlock()) {
                    holder.tv_chatcontent.setText("内容已被屏蔽");
                } else {
                    String content = ((ChatTextMessage) data).getContent();
                    CXUser user = App.getCurrentUser(true);
                    // The trailing space matters: for user "A", the text "@A hi" matches but "@AB
                    // hi" does not.
                    if (user != null && content.contains("@" + user.getName() + " ")) {
                        holder.tv_chatcontent.setTextColor(Color.RED);
                    } else {
                        // The colour is reset explicitly because a recycled row may still be red.
                        holder.tv_chatcontent.setTextColor(Color.parseColor("#dd555555"));
                    }
                    holder.tv_chatcontent.setText(content);
                }

                // The cast assumes the bubble's parent is a LinearLayout; the bubble's width wraps
                // its text.
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.layout_content.getLayoutParams();
                linearParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.layout_content.setLayoutParams(linearParams);
            }

            if (data.getIsSend()) {
                // 自己本人的
                holder.layout_content.setBackgroundResource(R.drawable.chat_to_bg_selector);
            } else {
                // 对方的
                holder.layout_content.setBackgroundResource(R.drawable.chat_from_bg_selector);
            }

            String avatar = null;
            // Sent rows take their name and avatar from the from-user fields and received rows
            // from the to-user fields. A blocked message shows a placeholder name either way.
            if (data.getIsSend()) {
                avatar = data.getFromUserAvatar();
                if (data.getIsBlock()) {
                    holder.tv_sender_name.setText("黑名单用户");
                } else {
                    holder.tv_sender_name.setText(data.getFromUserName());
                }
            } else {
                avatar = data.getToUserAvatar();
                if (data.getIsBlock()) {
                    holder.tv_sender_name.setText("黑名单用户");
                } else {
                    holder.tv_sender_name.setText(data.getToUserName());
                }
            }
            // The default head is set first so a recycled row never keeps the previous avatar; the
            // real one loads only when it is non-empty and the message is not blocked.
            imageLoader.displayImage("drawable://" + R.drawable.default_head, holder.img_avatar);
            if (!(avatar == null || avatar.length() == 0) && !data.getIsBlock()) {
                imageLoader.displayImage(avatar, holder.img_avatar);
            }
            // Listeners are set again on every bind so the captured position matches the row being
            // shown.
            if (listener != null) {
                holder.layout_content.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View view) {
                        listener.onTextClick(position, view);
                        return true;
                    }
                });
                holder.img_avatar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        listener.onFaceClick(position);
                    }
                });
                holder.img_avatar.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        listener.onFaceLongClick(position);
                        return true;
                    }
                });

                // On a failed-send tap, the listener gets the text currently displayed, which is
                // the block notice for blocked messages.
                final ViewHolder contentHolder = holder;
                holder.img_sendfail.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        listener.onFailedClick(position, contentHolder.tv_chatcontent.getText().toString());
                    }
                });
            }


            // State 1 hides both indicators, 2 shows only the failure icon and 3 shows only the
            // progress bar. Any other value leaves both visible from the reset above.
            switch (data.getState()) {
                case 1:
                    holder.progress.setVisibility(View.GONE);
                    holder.img_sendfail.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.progress.setVisibility(View.GONE);
                    holder.img_sendfail.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    holder.progress.setVisibility(View.VISIBLE);
                    holder.img_sendfail.setVisibility(View.GONE);
                    break;
            }
        }

        return convertView;
    }

    static class ViewHolder {
        CircleImageView img_avatar;
        ImageView img_sendfail;
        ProgressBar progress;
        TextView tv_sender_name;
        TextView tv_chatcontent;
        TextView tv_date;
        RelativeLayout layout_content;
    }

    /**
     * Compares whole minutes since the epoch. For example, 10:05:01 and 10:05:59 give the same
     * value and return false, while 10:06:00 after 10:05:59 returns true.
     */
    private boolean compareDate(Date currentDate, Date lastDate) {
        long currentCompare = currentDate.getTime() / (1000 * 60);
        long lastCompare = lastDate.getTime() / (1000 * 60);
        return currentCompare > lastCompare;
    }

    // 早于今天的消息在时间前加上月日
    private String checkDate(Date date) {
        cal.setTime(date);
        oldYear = cal.get(Calendar.YEAR);
        oldMonth = cal.get(Calendar.MONTH) + 1;
        oldDay = cal.get(Calendar.DAY_OF_MONTH);
        dayOfYear = cal.get(Calendar.DAY_OF_YEAR);
        cal.setTime(new Date(System.currentTimeMillis()));
        if (oldYear < cal.get(Calendar.YEAR)) {
            return oldMonth + "月" + oldDay + "日 ";
        } else if (oldYear == cal.get(Calendar.YEAR) && dayOfYear < cal.get(Calendar.DAY_OF_YEAR)) {
            return oldMonth + "月" + oldDay + "日 ";
        }
        return "";
    }
}
