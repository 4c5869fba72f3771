/*
 * Tests the program screens of a room: switching between published and unpublished lists,
 * renaming, publishing, unpublishing and deleting programs, playback with seeking and a play
 * counter, and downloading for offline play. Every test calls roomWithProgram with its own phone
 * number, which logs in a new admin, creates a room and records one unpublished program through
 * CXRRecordStart and CXRRecordEnd. The list tests open a program's popup menu by clicking the
 * first row and pick entries with popupItem, then compare the list with the server's copy from
 * program(). The player tests register the program URL with ShadowMediaPlayer before opening the
 * player, and a create listener captures each MediaPlayer the screen makes.
 */
package com.telbenix.wec;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telbenix.wec.entity.cxobject.CXProgram;
import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.manager.ProgramManager;
import com.telbenix.wec.request.record.CXRRecordEnd;
import com.telbenix.wec.request.record.CXRRecordStart;
import com.telbenix.wec.request.room.CXRGetRoomInfo;
import com.telbenix.wec.request.room.CXRRoomCreateRequest;
import com.telbenix.wec.service.DownloadService;
import com.telbenix.wec.ui.activity.ProgramListActivity;
import com.telbenix.wec.ui.activity.ProgramPlayActivity;
import com.telbenix.wec.ui.customview.dialog.EditDialog;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J61–J66: a room's programs, in a room of this file's own admin, recorded through the recording requests. */
@RunWith(RobolectricTestRunner.class)
public class ProgramsTest {

    /**
     * The list opens on the published programs, and the freshly recorded program is not published.
     */
    @Test
    public void browseSwitchesPublishedAndUnpublished() {
        CXRoom room = roomWithProgram("13940000101");
        ProgramListActivity screen = openList(room);
        Backend.waitFor(() -> "没有已发布的节目".equals(text(screen, R.id.pulllist_tv_empty_tips)));

        // The right title tab switches to the unpublished programs, where the single recorded
        // program shows.
        screen.findViewById(R.id.titlebar_tv_home_right).performClick();
        Backend.waitFor(() -> list(screen).getCount() == 1);
        assertEquals(room.getPrograms().get(0).getName(), ((CXProgram) list(screen).getItemAtPosition(0)).getName());
    }

    @Test
    public void renameProgram() {
        CXRoom room = roomWithProgram("13940000102");
        ProgramListActivity screen = openUnpublished(room);
        // Clicking the first row opens that program's popup menu.
        list(screen).performItemClick(null, 0, 0);
        popupItem("修改标题").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_dialog_et)).setText("第一课：开张");
        // Confirming sends the rename; the dialog closes once that is done.
        dialog.findViewById(R.id.edit_dialog_tv_sure).performClick();
        Backend.waitFor(() -> !dialog.isShowing());

        // The rename also reloads the list (event 13); its reply holds the new title too.
        Backend.waitFor(() -> list(screen).getCount() == 1);
        assertEquals("第一课：开张", ((CXProgram) list(screen).getItemAtPosition(0)).getName());
        assertEquals("第一课：开张", program(room).getName());
    }

    /** The title dialog made from a screen alone takes the dialog theme, as the one of newInstance does. */
    @Test
    public void editDialogOfAScreen() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The dialog made with the screen's constructor must float like a dialog.
        assertTrue(new EditDialog(screen).getWindow().isFloating());
    }

    @Test
    public void publishThenUnpublishProgram() {
        CXRoom room = roomWithProgram("13940000103");
        ProgramListActivity screen = openUnpublished(room);
        list(screen).performItemClick(null, 0, 0);
        popupItem("发布").performClick();
        // After publishing, the unpublished tab is empty and shows its empty-list message.
        Backend.waitFor(() -> "没有未发布的节目".equals(text(screen, R.id.pulllist_tv_empty_tips)) && list(screen).getCount() == 0);
        assertTrue(program(room).isPublished());

        // The left title tab goes back to the published programs, where the program now shows.
        screen.findViewById(R.id.titlebar_tv_home_left).performClick();
        Backend.waitFor(() -> list(screen).getCount() == 1);
        list(screen).performItemClick(null, 0, 0);
        popupItem("取消发布").performClick();
        Backend.waitFor(() -> list(screen).getCount() == 0);
        assertFalse(program(room).isPublished());
    }

    @Test
    public void deleteProgram() {
        CXRoom room = roomWithProgram("13940000104");
        ProgramListActivity screen = openUnpublished(room);
        list(screen).performItemClick(null, 0, 0);
        popupItem("删除").performClick();
        // The right button of the confirm dialog goes ahead with the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.noticedialog_tv_right).performClick();
        Backend.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && list(screen).getCount() == 0);

        // The server's room no longer has any program.
        assertTrue(((CXRoom) Backend.call(new CXRGetRoomInfo(room.get_id()))).getPrograms().isEmpty());
    }

    @Test
    public void playPauseSeekAndCount() {
        CXRoom room = roomWithProgram("13940000105");
        CXProgram program = room.getPrograms().get(0);
        // MediaInfo of 2000 ms length and no preparation delay, so the media is ready at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(program.getUrl()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        // The listener stores the MediaPlayer the screen creates, so the test can read its state.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
        ProgramPlayActivity screen = openPlayer(room, program);
        assertEquals("0次播放", text(screen, R.id.tv_program_play));

        screen.findViewById(R.id.btn_program_play).performClick();
        // The first play raises the count shown on screen, and the server's played number goes to
        // 1 as well.
        Backend.waitFor(() -> "1次播放".equals(text(screen, R.id.tv_program_play)) && player[0].isPlaying());
        assertEquals(1, program(room).getPlayedNumber());

        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar_program);
        // A drag is simulated: start tracking, move to half the bar, stop tracking.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        seekBar.setProgress(seekBar.getMax() / 2);
        drag.onStopTrackingTouch(seekBar);
        // Half of a 2000 ms program is 1000 ms, so the seek should put the player at 1000 or
        // later.
        Backend.waitFor(() -> player[0].getCurrentPosition() >= 1000);

        // A second tap on the same button pauses playback.
        screen.findViewById(R.id.btn_program_play).performClick();
        assertFalse(player[0].isPlaying());
    }

    @Test
    public void downloadForOfflineListening() {
        CXRoom room = roomWithProgram("13940000106");
        CXProgram program = room.getPrograms().get(0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(program.getUrl()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        ProgramPlayActivity screen = openPlayer(room, program);
        screen.findViewById(R.id.btn_program_download).performClick();
        // While the download runs, the label reads 下载中 and the button stays disabled.
        assertEquals("下载中", text(screen, R.id.tv_download_label));
        assertFalse(screen.findViewById(R.id.btn_program_download).isEnabled());

        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The captured service Intent is run by hand with flags 0 and start id 1.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        Backend.waitFor(() -> "离线文件".equals(text(screen, R.id.tv_download_label)));
        assertTrue(ProgramManager.isDownloaded(program));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The most recent notification is the one expected to announce the finished download.
        Notification done = shadowOf(nm).getAllNotifications().get(shadowOf(nm).getAllNotifications().size() - 1);
        assertEquals(program.getName() + " - 下载成功", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The local copy's path is the program directory plus the file name DownloadService
        // derives from the URL.
        String file = ProgramManager.PROGRAM_DIRECTORY + File.separator + DownloadService.getFileName(program.getUrl());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(2000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
        // A new player screen is opened after the download, so it should play the local file.
        openPlayer(room, program).findViewById(R.id.btn_program_play).performClick();
        Backend.waitFor(() -> player[0].isPlaying());
        // The data source must be the local file, not the program URL.
        assertEquals(DataSource.toDataSource(file), shadowOf(player[0]).getDataSource());
    }

    @Test
    public void checksShowTheirMessages() {
        CXRoom room = roomWithProgram("13940000107");
        ProgramListActivity screen = openUnpublished(room);
        list(screen).performItemClick(null, 0, 0);
        popupItem("修改标题").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_dialog_et)).setText("");
        // An empty title is rejected with a toast and the dialog stays open.
        dialog.findViewById(R.id.edit_dialog_tv_sure).performClick();
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        CXProgram program = room.getPrograms().get(0);
        // A 60000 ms preparation delay keeps the media unprepared, so an immediate play tap gets
        // the buffering toast.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(program.getUrl()), new ShadowMediaPlayer.MediaInfo(2000, 60000));
        ProgramPlayActivity player = openPlayer(room, program);
        player.findViewById(R.id.btn_program_play).performClick();
        assertEquals("正在缓冲，请稍等...", ShadowToast.getTextOfLatestToast());
    }

    /** The download notification reopens the player after a play: the old player goes, the new one plays. */
    @Test
    public void reopenFromTheNotification() {
        CXRoom room = roomWithProgram("13940000108");
        CXProgram program = room.getPrograms().get(0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(program.getUrl()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created is kept in order, so the one made before the new Intent and
        // the one made after it can be told apart.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
        Intent intent = playerIntent(room, program);
        ActivityController<ProgramPlayActivity> controller = Robolectric.buildActivity(ProgramPlayActivity.class, intent).setup();
        ProgramPlayActivity screen = controller.get();
        screen.findViewById(R.id.btn_program_play).performClick();
        Backend.waitFor(() -> players.get(0).isPlaying());

        // The same Intent is delivered again to the open screen, as the notification does; the
        // first player must end.
        controller.newIntent(intent);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        // The same screen instance is tapped again, and it plays through a second MediaPlayer.
        screen.findViewById(R.id.btn_program_play).performClick();
        Backend.waitFor(() -> players.get(1).isPlaying());
    }

    /** The player screen destroyed without the back button (as by the system) lets the player go. */
    @Test
    public void destroyedWithoutBack() {
        CXRoom room = roomWithProgram("13940000109");
        CXProgram program = room.getPrograms().get(0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(program.getUrl()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
        ActivityController<ProgramPlayActivity> controller = Robolectric.buildActivity(ProgramPlayActivity.class, playerIntent(room, program)).setup();
        controller.get().findViewById(R.id.btn_program_play).performClick();
        Backend.waitFor(() -> player[0].isPlaying());

        // Destroyed through the lifecycle alone, with no back press.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
        // The static flag must be cleared when the screen is destroyed.
        assertFalse(ProgramPlayActivity.isPlayActivityShowing);
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in a fresh admin, creates a room and records one (unpublished) program there. */
    private static CXRoom roomWithProgram(String phone) {
        // Logging in with the given phone makes that user the room's admin.
        Backend.login(phone);
        CXRoom draft = new CXRoom();
        // The last four digits of the phone number make the room name unique per test;
        // "13940000101" gives 0101.
        draft.setName("节目测试间" + phone.substring(7));
        draft.setDetail("测试");
        draft.setType(1);
        CXRoom room = (CXRoom) Backend.call(new CXRRoomCreateRequest(draft));
        // The start reply's key is what ends the same recording, which leaves one unpublished
        // program in the room.
        String key = ((JSONObject) Backend.call(new CXRRecordStart(room.get_id()))).optString("key");
        Backend.call(new CXRRecordEnd(key, room.get_id()));
        // The room is fetched again so that the returned object lists the recorded program.
        return (CXRoom) Backend.call(new CXRGetRoomInfo(room.get_id()));
    }

    private static ProgramListActivity openList(CXRoom room) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProgramListActivity.class);
        // The room goes under data_key, which ProgramListActivity reads from its Intent.
        intent.putExtra("data_key", room);
        return Robolectric.buildActivity(ProgramListActivity.class, intent).setup().get();
    }

    private static ProgramListActivity openUnpublished(CXRoom room) {
        ProgramListActivity screen = openList(room);
        screen.findViewById(R.id.titlebar_tv_home_right).performClick();
        // Waits for the one program row, so callers can click position 0 at once.
        Backend.waitFor(() -> list(screen).getCount() == 1);
        return screen;
    }

    private static ProgramPlayActivity openPlayer(CXRoom room, CXProgram program) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProgramPlayActivity.class);
        // The program goes under data_key and the room under room_name.
        intent.putExtra("data_key", program);
        intent.putExtra("room_name", room);
        return Robolectric.buildActivity(ProgramPlayActivity.class, intent).setup().get();
    }

    /** The intent openPlayer starts the player with, as the download notification holds it too. */
    private static Intent playerIntent(CXRoom room, CXProgram program) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProgramPlayActivity.class);
        intent.putExtra("data_key", program);
        // Same extras as openPlayer, so a screen built from this Intent matches one opened by
        // openPlayer.
        intent.putExtra("room_name", room);
        return intent;
    }

    /** The room's first program as the server holds it now. */
    private static CXProgram program(CXRoom room) {
        // Read from the server each time, so it reflects renames, publishing and play counts.
        return ((CXRoom) Backend.call(new CXRGetRoomInfo(room.get_id()))).getPrograms().get(0);
    }

    /** The item of the latest popup menu that shows this text. */
    private static View popupItem(String label) {
        // The menu is read from the latest popup window recorded by the application shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup items = (ViewGroup) popup.getContentView();
        for (int i = 0; i < items.getChildCount(); i++) {
            // Each child of the menu's content view is looked up for its text view, and labels are
            // compared in full.
            View item = items.getChildAt(i).findViewById(R.id.popbottomitem_tv_id);
            if (label.equals(((TextView) item).getText().toString())) {
                return item;
            }
        }
        // Throws if no entry carries the label, which fails the test with the label named.
        throw new AssertionError("no popup item " + label);
    }

    private static ListView list(Activity screen) {
        // The list view is looked up by id on each call instead of being kept.
        return (ListView) screen.findViewById(R.id.pulllist_lv);
    }

    private static String text(Activity screen, int id) {
        TextView view = (TextView) screen.findViewById(id);
        // Returns null when the view is absent, so a wait comparing a literal with it just stays
        // false.
        return view == null ? null : view.getText().toString();
    }
}
