/*
 * Lists the programs of one room, either the published ones or the hidden ones. Admins and
 * managers get a popup menu to play, rename, publish or unpublish, or delete a program, while
 * other users just play it. Each load fetches the whole room again, replaces mRoom and filters its
 * programs by isPublic into the adapter, so paging is off. Every change that succeeds posts a
 * BaseEvent of type 13 with the room id, and onEventUIThread reloads this list on types 13 and 14
 * for its own room, so the public and hidden lists of one room stay in step.
 */
package com.telbenix.wec.ui.fragment.list;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.telbenix.wec.R;
import com.telbenix.wec.adapter.ProgramListAdapter;
import com.telbenix.wec.agora.AgoraLivingClient;
import com.telbenix.wec.app.App;
import com.telbenix.wec.entity.cxobject.CXProgram;
import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.request.CXRM;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.CXRequestListener;
import com.telbenix.wec.request.room.CXRDeleteProgram;
import com.telbenix.wec.request.room.CXRGetRoomInfo;
import com.telbenix.wec.request.room.CXRModifyProgram;
import com.telbenix.wec.ui.activity.MainActivity;
import com.telbenix.wec.ui.activity.ProgramListActivity;
import com.telbenix.wec.ui.activity.ProgramPlayActivity;
import com.telbenix.wec.ui.activity.RoomActivity;
import com.telbenix.wec.ui.customview.dialog.EditDialog;
import com.telbenix.wec.ui.customview.dialog.MyBottomPopupWindow;
import com.telbenix.wec.ui.customview.dialog.NoticeDialog;
import com.telbenix.wec.ui.customview.dialog.PopupWindowConfig;
import com.telbenix.wec.ui.event.BaseEvent;
import com.telbenix.wec.ui.fragment.RoomFragment;
import com.telbenix.wec.utils.OtherUtils;
import com.telbenix.wec.utils.RoomUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ProgramListFragment extends ListFragment<CXProgram> {

    /**
     * Set by newInstance, onCreate, loadData and refreshViews, and every server call below takes
     * the room id from it.
     */
    private CXRoom mRoom;
    /**
     * True shows published programs and false shows unpublished ones; see getProgramFromRoom.
     */
    private boolean isPublic = true;
    /**
     * Lets only the first response, success or failure, switch the parent pager; every outcome
     * clears it.
     */
    private boolean goDetailWhileProgramEmpty = true;
    /**
     * Only when this is set does loadData skip the request and show the programs already held in
     * mRoom.
     */
    private boolean isFirstLoad = false;
    //新建一个带有Bundle值的实例
    public static ProgramListFragment newInstance(Context ctx, CXRoom room, boolean isPublic) {
        ProgramListFragment fragment = new ProgramListFragment();

        Bundle data = new Bundle();
        // The room and the kind of list go into the arguments too, so onCreate can set up again a
        // fragment the system recreates.
        data.putSerializable("data_key", room);
        data.putBoolean("is_public", isPublic);
        fragment.setArguments(data);

        // These settings are made on the instance here, and onCreate rebuilds them only when it
        // finds no adapter, so both paths must configure the same fields.
        fragment.setAdapter(new ProgramListAdapter(ctx, new ArrayList<CXProgram>()));
        fragment.setCanLoadMore(false);
        fragment.setIsPublic(isPublic);
        fragment.setEmptyText("暂时没有节目");
        fragment.setEmptyImageResId(R.drawable.empty_program);
        //绑定房间数据
        fragment.setRoom(room);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the system recreates comes back with its arguments only.
        if (getAdapter() == null) {
            // Mirrors newInstance with values taken from the arguments; is_public falls back to
            // true when it is missing.
            setAdapter(new ProgramListAdapter(getActivity(), new ArrayList<CXProgram>()));
            setCanLoadMore(false);
            setIsPublic(getArguments().getBoolean("is_public", true));
            setEmptyText("暂时没有节目");
            setEmptyImageResId(R.drawable.empty_program);
            setRoom((CXRoom) getArguments().getSerializable("data_key"));
        }
    }

    public void setIsPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    @Override
    public void loadData(int limit, int skip, List<CXProgram> data) {
        // Without a room there is nothing to ask for, so the load ends as failed.
        if (mRoom == null) {
            refreshFailed();
            return;
        }
        // Inside RoomActivity or MainActivity, a set isFirstLoad shows the programs already in
        // mRoom without a request, and clearing the flag sends the next load to the server.
        if ((getActivity() instanceof RoomActivity || getActivity() instanceof MainActivity) && isFirstLoad){
            this.isFirstLoad = false;
            List<CXProgram> dataList = getProgramFromRoom(isPublic);
            getAdapter().setDatas(dataList);
            refreshSuccess(false,false);
            goDetailWhileProgramEmpty = false;
            return;
        }

        // limit and skip are ignored, because the whole room is fetched again and its programs
        // replace the adapter's data through setDatas instead of being appended.
        CXRM.get().execute(new CXRGetRoomInfo(mRoom.get_id()), new CXRequestListener<CXRoom>() {
            @Override
            public void onSuccess(CXRequestBase request, CXRoom result) {
                mRoom = result;
                //没有节目时切换到第二页
                if (goDetailWhileProgramEmpty && mRoom.getPrograms().size() == 0 && getParentFragment() instanceof RoomFragment) {
                    ((RoomFragment) getParentFragment()).getRoomViewPager().setCurrentItem(1, false);
                }
                // Filtering runs on the freshly fetched room: with two published programs and one
                // hidden one, the public list gets two rows and the hidden list one.
                List<CXProgram> dataList = getProgramFromRoom(isPublic);
                getAdapter().setDatas(dataList);
                refreshSuccess();
                goDetailWhileProgramEmpty = false;
            }

            @Override
            public void onFailed(CXRequestBase request, int errorNo, String errorMsg) {
                refreshFailed();
                goDetailWhileProgramEmpty = false;
            }
        });
    }

    @Override
    protected void clickItem(int position, View v) {
        // Admins and managers of the room get the edit menu; everyone else starts playback
        // straight away.
        CXProgram program = (CXProgram) getAdapter().getItem(position);
        if (!RoomUtils.currentUserIsAdminOrManager(mRoom)) {
            playProgram(program);
        } else {
            showProgramEditDialog(program);
        }
    }

    public void setRoom(CXRoom room){
        mRoom = room;
    }

    /**
     * Returns a new list, empty when no room or program list is held, so handing it to the adapter
     * leaves mRoom's own list untouched.
     */
    private List<CXProgram> getProgramFromRoom(boolean isPublic) {
        List<CXProgram> list = new ArrayList<>();

        if (mRoom == null || mRoom.getPrograms() == null) {
            return list;
        }
        //判断是隐藏的节目还是公开的节目
        for (CXProgram program : mRoom.getPrograms()) {
            if (program.isPublished() == isPublic) {
                list.add(program);
            }
        }
        return list;
    }

    /**
     * Labels and listeners are matched by position, so both lists must keep the same four entries
     * in the same order. The third label reads unpublish or publish from the program's current
     * state, and its listener flips that state.
     */
    public void showProgramEditDialog(final CXProgram program) {

        //初始化popupWindow的内容
        List<String> items = new ArrayList<>();
        items.add("播放");
        items.add("修改标题");

        if (program.isPublished()) {
            items.add("取消发布");
        } else {
            items.add("发布");
        }
        items.add("删除");

        //弹框点击事件
        List<MyBottomPopupWindow.OnPopupItemClickListener> listeners = new ArrayList<>();
        listeners.add(new MyBottomPopupWindow.OnPopupItemClickListener() {
            @Override
            public void onClick() {
                playProgram(program);
            }
        });
        listeners.add(new MyBottomPopupWindow.OnPopupItemClickListener() {
            @Override
            public void onClick() {
                editProgramName(program);
            }
        });
        listeners.add(new MyBottomPopupWindow.OnPopupItemClickListener() {
            @Override
            public void onClick() {
                setProgramPublic(program, program.isPublished());
            }
        });
        listeners.add(new MyBottomPopupWindow.OnPopupItemClickListener() {
            @Override
            public void onClick() {
                deleteProgram(program);
            }
        });

        //设置bottomPopupWindow的显示方式
        PopupWindowConfig config = new PopupWindowConfig(OtherUtils.dip2px(App.getInstance(), 250.0F),
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER, R.style.AnimationPopup_Alpha,
                R.color.black, R.drawable.selector_text_item, true, true);

        // The window is 250 dp wide, converted to pixels, and centered; the remaining config
        // values are style, color and drawable resources.
        MyBottomPopupWindow.newInstanceShow(getActivity(), items, listeners, config);
    }

    /**
     * Asks for confirmation first, and the delete request goes out only when the right-hand button
     * is pressed.
     */
    private void deleteProgram(final CXProgram program) {

        NoticeDialog.newInstanceShow(getActivity(), "您确定删除改节目吗 ?", true,
                new NoticeDialog.OnRightListener() {
                    @Override
                    public void onRight() {
                        CXRM.get().execute(new CXRDeleteProgram(mRoom.get_id(), program.get_id()), new CXRequestListener<JSONObject>() {
                            @Override
                            public void onSuccess(CXRequestBase request, JSONObject result) {
                                showToast("删除成功");
                                // The row is not removed here; the posted room event makes
                                // onEventUIThread reload the lists of this room.
                                EventBus.getDefault().post(new BaseEvent(13, mRoom.get_id()));
                            }

                            @Override
                            public void onFailed(CXRequestBase request, int errorNo, String errorMsg) {
                                showToast("删除失败");
                            }
                        });
                    }
                });
    }

    /**
     * Opens ProgramPlayActivity at once when no live session is being listened to or hosted.
     * Otherwise the user must confirm and the live room is left, and only a successful quit opens
     * the player.
     */
    protected void playProgram(final CXProgram program) {

        AgoraLivingClient agoraClient = AgoraLivingClient.getInstance();

        if (!agoraClient.isListening && !agoraClient.isLiving) {
            // Only a ProgramListActivity host gets its reconnect flag set; other hosts are left as
            // they are.
            if (getActivity() instanceof ProgramListActivity) {
                ((ProgramListActivity) getActivity()).setNeed2Reconnect(true);
            }
            Bundle bundle = new Bundle();
            // The player receives the program under data_key and the room itself under room_name.
            bundle.putSerializable("data_key", program);
            bundle.putSerializable("room_name", mRoom);
            redirectToActivity(getActivity(), ProgramPlayActivity.class, bundle);
        } else {
            NoticeDialog.newInstanceShow(getActivity(), "您确定结束当前直播并开始收听录音吗 ?", true,
                    new NoticeDialog.OnRightListener() {
                        @Override
                        public void onRight() {
                            if (getActivity() instanceof ProgramListActivity) {
                                ((ProgramListActivity) getActivity()).setNeed2Reconnect(true);
                            }
                            AgoraLivingClient.getInstance()
                                    .quitLivingRoom(new AgoraLivingClient.QuitResultListener() {

                                        @Override
                                        public void onSuccess() {
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("data_key", program);
                                            bundle.putSerializable("room_name", mRoom);
                                            redirectToActivity(getActivity(), ProgramPlayActivity.class, bundle);
                                        }

                                        @Override
                                        public void onError(String error) {
                                            // A failed quit keeps the current session and only
                                            // shows the error text.
                                            showToast(error);
                                        }

                                    });
                        }
                    });
        }

    }

    protected void editProgramName(final CXProgram program) {

        final EditDialog dialog = EditDialog.newInstance(getActivity(), program.getName(), "请输入新标题", "确定", "取消");

        dialog.setRightListener(new EditDialog.OnRightClickListener() {
            @Override
            public void onRightClicked(final EditDialog dialog, String content) {
                // An empty title only shows a toast and leaves the dialog open for another try.
                if (TextUtils.isEmpty(content)) {
                    showToast("标题不能为空");
                } else {
                    // The confirm button stays disabled while the request runs, so it cannot be
                    // sent twice.
                    dialog.enableButton(false);
                    // Passing !isPublished keeps the program's published state during a rename,
                    // while setProgramPublic passes the opposite value to flip it.
                    CXRM.get()
                            .execute(new CXRModifyProgram(!program.isPublished(), content,
                                            mRoom.get_id(), program.get_id()),
                                    new CXRequestListener<CXProgram>() {
                                        @Override
                                        public void onSuccess(
                                                CXRequestBase request,
                                                CXProgram result) {
                                            // The local program takes the server's name and state
                                            // and its row is redrawn in place, then the room event
                                            // tells the other lists to reload.
                                            if (result != null) {
                                                program.setName(result.getName());
                                                program.setIsPublished(result.isPublished());
                                                getAdapter().notifyDataSetChanged();
                                                EventBus.getDefault().post(new BaseEvent(13, mRoom.get_id()));
                                                dialog.dismiss();
                                            }
                                        }

                                        @Override
                                        public void onFailed(CXRequestBase request,
                                                             int errorNo,
                                                             String errorMsg) {
                                            showToast("修改失败");
                                            // The button is enabled again before the dialog
                                            // closes.
                                            dialog.enableButton(true);
                                            dialog.dismiss();
                                        }
                                    });
                }
            }
        });

        dialog.show();

    }

    /**
     * hide is true to unpublish; the menu passes isPublished, so a published program is hidden and
     * a hidden one is published.
     */
    protected void setProgramPublic(final CXProgram program, boolean hide) {
        CXRM.get().execute(
                new CXRModifyProgram(hide, program.getName(), mRoom.get_id(), program.get_id()),
                new CXRequestListener<CXProgram>() {
                    @Override
                    public void onSuccess(CXRequestBase request, CXProgram result) {
                        if (result != null) {
                            // The program now belongs in the other list, so this one is cleared
                            // and loaded again instead of being updated in place.
                            clearListAndReload();
                            EventBus.getDefault().post(new BaseEvent(13, mRoom.get_id()));
                        }
                    }

                    @Override
                    public void onFailed(CXRequestBase request, int errorNo, String errorMsg) {
                        showToast("修改失败");
                    }
                });
    }

    @Override
    public void onEventUIThread(BaseEvent event) {
        switch (event.getType()) {
            case 13:
            case 14:
                // Only events whose first argument equals this room's id cause a reload.
                if (mRoom.get_id().equals(event.getArg0())) {
                    onRefreshData();
                }
                break;
        }
    }

    /**
     * A null room is ignored; otherwise it replaces mRoom, and the reload fetches that room again
     * by its id.
     */
    public void refreshViews(CXRoom cxRoom) {
        if(cxRoom != null){
            mRoom = cxRoom;
            onRefreshData();
        }
    }
}
