/*
 * Robolectric tests that walk the seeded four-question evaluation, submit it and check the result
 * screen and its room recommendations against the backend reached through Backend. The helpers
 * chain: open builds the questionnaire and waits for the title, toTheLast gives fixed answers up
 * to the last page, submit taps next once more and returns the intent that starts the result
 * screen, and several tests build a ResultActivity from that intent. Each test logs in first, and
 * tests that subscribe to rooms send the user's current list back through CXRSubscribeMany at the
 * end.
 */
package com.telbenix.wec;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telbenix.wec.app.App;
import com.telbenix.wec.request.user.CXRSubscribeMany;
import com.telbenix.wec.ui.activity.EvaluationActivity;
import com.telbenix.wec.ui.activity.ResultActivity;
import com.telbenix.wec.entity.QuestionToShow;
import com.telbenix.wec.adapter.evaluation.QuestionAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J70–J73: the seed questionnaire (q1 single choice jumping to q2 or q4, q2 multiple choice, q3 single
 * choice, q4 fill-in), its result pages and the recommended rooms.
 */
@RunWith(RobolectricTestRunner.class)
public class EvaluationTest {

    /**
     * Runs before every test, so every screen opened below and App.getCurrentUser() belong to this
     * signed-in account.
     */
    @Before
    public void setUp() {
        Backend.login("13940000301");
    }

    @Test
    public void answerOneQuestionPerPage() {
        EvaluationActivity screen = open();
        pick(screen, 1);                       // "还没有，准备开始" jumps to the fill-in question
        assertEquals("微商评测 第4题/共4题", title(screen));
        screen.findViewById(R.id.evaluation_btn_pre).performClick();
        assertEquals("微商评测 第1题/共4题", title(screen));

        pick(screen, 0);                       // "是，已经在做" goes on to the multiple choice
        assertEquals("微商评测 第2题/共4题", title(screen));
        // The multiple-choice page keeps both picks and stays put, so next is needed here, whereas
        // a single-choice pick moves on by itself (q3 to q4 below).
        pick(screen, 0);
        pick(screen, 3);
        next(screen);
        assertEquals("微商评测 第3题/共4题", title(screen));
        pick(screen, 1);
        assertEquals("微商评测 第4题/共4题", title(screen));
        ((EditText) page(screen).findViewById(R.id.question_et_answer)).setText("团队培训");
        next(screen);
        // Once next has been tapped on the last page the button reads 提交, and the next tap
        // submits.
        assertEquals("提交", ((TextView) screen.findViewById(R.id.evaluation_btn_next)).getText().toString());
    }

    @Test
    public void submitAnswersForTheResult() throws Exception {
        Intent result = answerAll(open());
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        JSONObject data = new JSONObject(result.getStringExtra("result"));
        assertEquals("您是一位团队微商，目前处于成长期", data.getString("mainText"));
        assertTrue(data.getJSONArray("subtext").getString(0).contains("母婴用品"));
    }

    @Test
    public void readTheResultPages() {
        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, answerAll(open())).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.result_vp);
        // Five result pages, indices 0 to 4; the loop taps each shown page's right arrow, so after
        // tap i the pager must be on page i, ending on the recommendations page.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("测试结果", text(screen, R.id.resultitem_tv_text_1));
        assertEquals("您是一位团队微商，目前处于成长期", text(screen, R.id.resultitem_result_text));
        for (int i = 1; i < 5; i++) {
            currentPage(pager).findViewById(R.id.resultitem_iv_right_arrow).performClick();
            assertEquals(i, pager.getCurrentItem());
        }
        assertEquals("推荐房间", text(screen, R.id.titlebar_tv_title_name));
    }

    @Test
    public void subscribeToRecommendedRooms() throws Exception {
        Intent intent = answerAll(open());
        JSONArray recommends = new JSONObject(intent.getStringExtra("result")).getJSONArray("recommends");
        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        ((ViewPager) screen.findViewById(R.id.result_vp)).setCurrentItem(4);
        ((ListView) screen.findViewById(R.id.recommend_lv_rooms)).performItemClick(null, 0, 0);
        screen.findViewById(R.id.btn_recommend_subscribe).performClick();
        Backend.waitFor(() -> "订阅成功".equals(ShadowToast.getTextOfLatestToast()));

        List<String> subscribed = App.getCurrentUser().getSubscribeRooms();
        assertFalse(subscribed.contains(recommends.getJSONObject(0).getString("_id")));
        assertTrue(subscribed.contains(recommends.getJSONObject(1).getString("_id")));
        assertTrue(screen.isFinishing());
        Backend.call(new CXRSubscribeMany(new ArrayList<String>(), subscribed)); // the seed rooms' members as before
    }

    @Test
    public void checksShowTheirMessages() {
        EvaluationActivity screen = open();
        // Next with nothing picked must show the toast and leave the pager on question 1.
        next(screen);
        assertEquals("至少选择一项后方可进入下一题", ShadowToast.getTextOfLatestToast());
        assertEquals("微商评测 第1题/共4题", title(screen));

        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, answerAll(open())).setup().get();
        ((ViewPager) result.findViewById(R.id.result_vp)).setCurrentItem(4);
        // After this tap no room is selected, so subscribing is refused and the screen stays open.
        result.findViewById(R.id.recommend_ll_select_all).performClick();
        result.findViewById(R.id.btn_recommend_subscribe).performClick();
        assertEquals("您还未选择房间", ShadowToast.getTextOfLatestToast());
        assertFalse(result.isFinishing());
    }

    /** Back from the last question after "next", the answer changed there and submitted: each question is sent once. */
    @Test
    public void backFromTheLastQuestion() {
        EvaluationActivity screen = open();
        // Ends on the last page with next tapped once; back then returns to question 3.
        toTheLast(screen);
        screen.findViewById(R.id.evaluation_btn_pre).performClick();
        assertEquals("微商评测 第3题/共4题", title(screen));
        next(screen);
        ((EditText) page(screen).findViewById(R.id.question_et_answer)).setText("品牌推广");
        next(screen);
        submit(screen);
        // Four questions, so four answers; a repeated entry for a revisited question would push
        // the count above 4.
        assertEquals(4, ReflectionHelpers.<List<?>>getField(screen, "mAnswersToPush").size());
    }

    /** The upload fails (no network), and "提交" again sends each answer once. */
    @Test
    public void submitAgainAfterAFailedUpload() {
        EvaluationActivity screen = open();
        toTheLast(screen);
        // Next is tapped with the network cut, and the wait ends when the loading bar is gone,
        // meaning the failed upload has finished.
        Backend.offline(() -> next(screen), () -> screen.findViewById(R.id.evaluation_pb_loading).getVisibility() == View.GONE);
        submit(screen);
        assertEquals(4, ReflectionHelpers.<List<?>>getField(screen, "mAnswersToPush").size());
    }

    /** A page asked for out of order (a jump to a far question) keeps its own place in the cache. */
    @Test
    public void questionPagesKeepTheirPlaces() {
        EvaluationActivity screen = open();
        ArrayList<QuestionToShow> questions = new ArrayList<>();
        // Three pages are enough to request index 2 before index 0, the out-of-order case.
        for (int i = 0; i < 3; i++) {
            questions.add(new QuestionToShow(i));
        }
        QuestionAdapter adapter =
                new QuestionAdapter(screen.getSupportFragmentManager(), questions);
        android.support.v4.app.Fragment far = adapter.getItem(2);
        // A second getItem(2) must return the same fragment, and index 0 must get a different one.
        org.junit.Assert.assertNotSame(far, adapter.getItem(0));
        org.junit.Assert.assertSame(far, adapter.getItem(2));
    }

    /** Recreated (a rotation), the result pages keep their own headings. */
    @Test
    public void resultPagesAfterRecreation() {
        ActivityController<ResultActivity> controller =
                Robolectric.buildActivity(ResultActivity.class, answerAll(open())).setup();
        ((ViewPager) controller.get().findViewById(R.id.result_vp)).setCurrentItem(1);
        // Recreation rebuilds the fragments from saved state; page 1 was shown, so its heading
        // 微商类型 must come back rather than a copy of page 0's 测试结果.
        controller.recreate();
        List<String> headings = new ArrayList<>();
        for (android.support.v4.app.Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            // Only fragments with a view and a heading field are result pages; others are skipped.
            if (f != null && f.getView() != null && f.getView().findViewById(R.id.resultitem_tv_text_1) != null) {
                headings.add(((TextView) f.getView().findViewById(R.id.resultitem_tv_text_1)).getText().toString());
            }
        }
        assertTrue(headings.toString(), headings.contains("微商类型"));
    }

    /** The screen is left while the subscription is sent; the reply still updates the user. */
    @Test
    public void leaveWhileSubscribing() throws Exception {
        Intent intent = answerAll(open());
        // Row 1 stays selected after the row 0 tap below, so its id is the one the reply must add.
        String wanted = new JSONObject(intent.getStringExtra("result")).getJSONArray("recommends").getJSONObject(1).getString("_id");
        ActivityController<ResultActivity> controller =
                Robolectric.buildActivity(ResultActivity.class, intent).setup();
        ResultActivity screen = controller.get();
        ((ViewPager) screen.findViewById(R.id.result_vp)).setCurrentItem(4);
        ((ListView) screen.findViewById(R.id.recommend_lv_rooms)).performItemClick(null, 0, 0);
        screen.findViewById(R.id.btn_recommend_subscribe).performClick();
        // The activity is destroyed right after the request is sent, so the wait below checks that
        // the reply still reaches App.getCurrentUser().
        controller.pause().stop().destroy();
        Backend.waitFor(() -> App.getCurrentUser().getSubscribeRooms().contains(wanted));
        // Sends the updated list back to the backend, the same restore as in
        // subscribeToRecommendedRooms.
        Backend.call(new CXRSubscribeMany(new ArrayList<String>(), App.getCurrentUser().getSubscribeRooms()));
    }

    // ---------------------------------------------------------------- helpers

    private static EvaluationActivity open() {
        EvaluationActivity screen = Robolectric.buildActivity(EvaluationActivity.class).setup().get();
        // The questions come from the backend, so the title carries 微商评测 only after they have
        // loaded.
        Backend.waitFor(() -> title(screen).startsWith("微商评测"));
        return screen;
    }

    /** Answers 是 / 美妆护肤+母婴用品 / 2-50人 / 团队培训, submits, and returns the result screen's intent. */
    private static Intent answerAll(EvaluationActivity screen) {
        // After toTheLast the last page has seen one next, so submit's single tap is the one that
        // submits.
        toTheLast(screen);
        return submit(screen);
    }

    /** Taps "next" where it submits and returns the intent of the result screen that opens. */
    private static Intent submit(EvaluationActivity screen) {
        next(screen);
        // A one-slot array lets the lambda hand the intent out; getNextStartedActivity takes it
        // off the queue, so each started activity is seen once.
        Intent[] started = new Intent[1];
        Backend.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Gives those answers and taps "next" once on the last page; one more "next" submits. */
    private static void toTheLast(EvaluationActivity screen) {
        // Q1 option 0 moves on to q2, where options 0 and 3 (美妆护肤, 母婴用品) are both kept until next.
        pick(screen, 0);
        pick(screen, 0);
        pick(screen, 3);
        next(screen);
        // Q3 option 1 (2-50人) moves on to the fill-in q4, whose text is set before next.
        pick(screen, 1);
        ((EditText) page(screen).findViewById(R.id.question_et_answer)).setText("团队培训");
        next(screen);
    }

    /** Taps option k of the question on show (row 0 is the question itself). */
    private static void pick(EvaluationActivity screen, int k) {
        ((ListView) page(screen).findViewById(R.id.question_lv_options)).performItemClick(null, k + 1, k);
        Backend.waitFor(() -> true);
    }

    private static void next(EvaluationActivity screen) {
        screen.findViewById(R.id.evaluation_btn_next).performClick();
        Backend.waitFor(() -> true);
    }

    private static android.view.View page(EvaluationActivity screen) {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.evaluation_vp_content);
        return currentPage(pager);
    }

    /** The page view the pager shows now. */
    private static android.view.View currentPage(ViewPager pager) {
        android.support.v4.app.FragmentStatePagerAdapter adapter = (android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter();
        // Depends on getItem returning the fragment already shown, as questionPagesKeepTheirPlaces
        // checks for QuestionAdapter; a newly made fragment would have no view yet.
        return adapter.getItem(pager.getCurrentItem()).getView();
    }

    private static String title(Activity screen) {
        return text(screen, R.id.titlebar_tv_title_name);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
