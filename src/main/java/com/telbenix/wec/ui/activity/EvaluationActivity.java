/*
 * Runs a questionnaire one page at a time and submits it for a result. Questions are fetched once,
 * and the first becomes the first page. Each next reads the current page's answer JSON, pushes it
 * on mAnswersStack and appends a page, choosing it either from the question's jump table or as the
 * following question. The chain of question indices from mHead records the path taken, and pre
 * unwinds the page, answer and index together. mQuestionToShows, the index chain and
 * mCountOfQuestions must stay the same length. At the last question the button switches to submit,
 * which turns the stacked answers into CXAnswer objects, posts them and opens ResultActivity.
 */
package com.telbenix.wec.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.telbenix.wec.adapter.evaluation.QuestionAdapter;
import com.telbenix.wec.app.App;
import com.telbenix.wec.entity.QuestionToShow;
import com.telbenix.wec.entity.cxobject.CXAnswer;
import com.telbenix.wec.entity.cxobject.CXQuestion;
import com.telbenix.wec.request.CXRM;
import com.telbenix.wec.request.CXRequestBase;
import com.telbenix.wec.request.CXRequestListener;
import com.telbenix.wec.request.evaluate.CXRGetQuestions;
import com.telbenix.wec.request.evaluate.CXRGetResult;
import com.telbenix.wec.ui.base.BaseActivity;
import com.telbenix.wec.ui.customview.ScrollableViewPager;
import com.telbenix.wec.ui.customview.dialog.NoticeDialog;
import com.telbenix.wec.ui.event.BaseEvent;
import com.telbenix.wec.ui.fragment.QuestionFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {
	/**
	 * One node of a singly linked chain of question indices. The head holds 0 for the first page,
	 * each later node holds the index added for the next page, and the tail stands for the page
	 * shown last.
	 */
	class CurrentPoint {
		private int index;
		public CurrentPoint next;

		public CurrentPoint() {
		}

		public CurrentPoint(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}
	}

	private AQuery mAQuery;
	private QuestionAdapter mQuestionAdapter;
	private ScrollableViewPager mViewPager;
	private ArrayList<CXQuestion> mQuestions = new ArrayList<CXQuestion>();
	private ArrayList<QuestionToShow> mQuestionToShows = new ArrayList<QuestionToShow>();
	private ArrayList<CXAnswer> mAnswersToPush = new ArrayList<CXAnswer>();
	/**
	 * Holds one answer per confirmed page, in the order the pages were answered.
	 */
	private Stack<JSONObject> mAnswersStack;
	private CurrentPoint mHead;
	/**
	 * Counts the pages currently shown. init raises it to 1 before the first page exists, so it
	 * already counts that page.
	 */
	private int mCountOfQuestions;
	private ProgressBar mProgressBar;
	/**
	 * While true, pre, next and submit do nothing. This blocks input during the question fetch and
	 * the upload.
	 */
	private boolean mIsLoading;
	/**
	 * Comes from the intent extra "isFirstEvaluation". It decides where aq_main sends the user and
	 * is passed on to ResultActivity.
	 */
	private boolean mFirstEvaluation = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluation);
		init();
	}

	@Override
	public void onEventUiThread(BaseEvent event) {

	}

	private void init() {
		mContext = this;
		mAnswersStack = new Stack<JSONObject>();
		mCountOfQuestions++;
		mHead = new CurrentPoint(0);
		mAQuery = new AQuery(this);
		mProgressBar = mAQuery.id(R.id.evaluation_pb_loading).getProgressBar();
		mViewPager = (ScrollableViewPager) mAQuery.id(R.id.evaluation_vp_content)
				.getView();
		// Swiping is disabled so pages change only through next and pre, which keep the stacks in
		// step with the pager.
		mViewPager.setmScrollable(false);


		mQuestionAdapter = new QuestionAdapter(super.getSupportFragmentManager(),
				mQuestionToShows);
		mViewPager.setAdapter(mQuestionAdapter);
		mViewPager.addOnPageChangeListener(this);
		Intent fromIntent = getIntent();
		if (fromIntent!=null) {
			Bundle bundle = fromIntent.getExtras();
			if (bundle!=null) {
				mFirstEvaluation =  bundle.getBoolean("isFirstEvaluation", false);
			}
		}
		getQuestions();
		mAQuery.id(R.id.evaluation_btn_next).clicked(this, "next");
		mAQuery.id(R.id.evaluation_btn_pre).clicked(this, "pre");
		mAQuery.id(R.id.titlebar_btn_back).clicked(this, "aq_main");
		setSwipeEnabled(false);
	}

	public void pre() {
		// Needs at least two pages, which also guarantees the two index nodes that removeTailIndex
		// requires.
		if (mCountOfQuestions > 1 && !mIsLoading) {
			removeTailIndex();
			// The index uses the count before the decrement. For example, with 3 pages it removes
			// position 2.
			mQuestionToShows.remove(mCountOfQuestions - 1);
			// On the last question next has already pushed this page's answer, so it goes too.
			if (mAnswersStack.size() == mCountOfQuestions) {
				mAnswersStack.pop();
			}
			// Drops the answer of the page being returned to, so it can be answered and pushed
			// again by next. For example, 3 pages with 2 answers becomes 2 pages with 1 answer.
			mAnswersStack.pop();
			mQuestionAdapter.removeTailFragment();
			mQuestionAdapter.notifyDataSetChanged();
			mCountOfQuestions--;
			mViewPager.setCurrentItem(mCountOfQuestions - 1);
			// Restores the next handler, because next may already have rebound this button to
			// submit on the last question.
			mAQuery.id(R.id.evaluation_btn_next).text("下一题")
					.clicked(this, "next");
		}
	}

	public void next() {
		if (!mIsLoading) {
			// The answer comes from the fragment on the current page. A null answer means nothing
			// was chosen, and the answer is not pushed.
			JSONObject oneAnswer = ((QuestionFragment) mQuestionAdapter
					.getItem(mViewPager.getCurrentItem())).getAnswer();


			// 如果答案不为空就压入答案栈中
			// 不然则提示必须填写
			if (oneAnswer == null) {
				Toast.makeText(App.getInstance(), "至少选择一项后方可进入下一题",
						Toast.LENGTH_SHORT).show();
			} else {
				mAnswersStack.push(oneAnswer);

				// 如果是最后一题就会进行提交
				// 不然就继续添加题目
				if (getTailIndex() < mQuestions.size() - 1) // 开始准备跳转
				{
					if (mQuestions.get(getTailIndex()).isJump()) // 如果是含有跳转选项的题目
					{
						// The chosen answer (10 if the "answer" key is missing) selects an entry
						// in the jump list, which is parsed as a position in mQuestions. For
						// example, answer 1 with jump list ["3","5"] shows mQuestions.get(5) and
						// appends 5 to the chain.
						int jumpTo = Integer.parseInt(mQuestions.get(getTailIndex())
								.getJumpIndex()
								.get(oneAnswer.optInt("answer", 10)));// 得到下一题的索引
						mQuestionToShows.add(loadOneQuestion(mQuestions.get(jumpTo)));// 创建一个跳转的题目
						addIndex(jumpTo);
					} else // 不含跳转选项则跳到下一题
					{
						mQuestionToShows.add(loadOneQuestion(mQuestions
								.get(getTailIndex() + 1)));
						// Without a jump, the chain records the next question's own getIndex
						// value, not its list position.
						addIndex(mQuestions.get(getTailIndex() + 1).getIndex());
					}
					// The count grows only after the page is added, so count - 1 is the new page's
					// position.
					mCountOfQuestions++;
					mQuestionAdapter.notifyDataSetChanged();
					mViewPager.setCurrentItem(mCountOfQuestions - 1);
				} else {
					// On the last question no page is added. The answer is still pushed, so the
					// stack then holds one entry per page, which pre checks for.
					mAQuery.id(R.id.evaluation_btn_next).text("提交")
							.clicked(this, "submit");
				}
			}
		}
	}

	public void submit() {
		if (!mIsLoading) {
			try {
				upLoadAnswers(); // 上传答案
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 得到题目
	private void getQuestions() {
		// Loading is set before the request so that button taps are ignored until the first page
		// is ready.
		mIsLoading = true;
		mProgressBar.setVisibility(View.VISIBLE);
		CXRM.get().execute(new CXRGetQuestions(),
				new CXRequestListener<List<CXQuestion>>() {

					@Override
					public void onSuccess(CXRequestBase request,
							List<CXQuestion> result) {
						mQuestions.addAll(result);
						// The first page is added only when at least one question arrives.
						// Otherwise loading never clears, and next, pre and submit stay inactive.
						if (mQuestions != null && mQuestions.size() > 0) {
							mQuestionToShows
									.add(loadOneQuestion(mQuestions.get(0)));
							((Activity) mContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mQuestionAdapter.notifyDataSetChanged();
									// Called by hand because the page listener does not fire for
									// the initial page, so the title would stay unset.
									onPageSelected(0);
									mProgressBar.setVisibility(View.GONE);
									mIsLoading = false;
								}
							});
						}
					}

					@Override
					public void onFailed(CXRequestBase request, int errorCode,
							String errorMsg) {
						NoticeDialog.newInstanceShow(mContext, errorMsg);
					}
				});
	}

	// 装载某一项题目
	private QuestionToShow loadOneQuestion(CXQuestion question) {
		// Copies the question's options into a fresh list. If the type is not one of 0–4, the
		// id-only object built below is returned.
		ArrayList<String> options = new ArrayList<String>();
		ArrayList<Integer> subjectiveOptionPositions = new ArrayList<Integer>();

		QuestionToShow qusToShow = new QuestionToShow(question.getIndex());
		for (String result : question.getResults()) {
			options.add(result);
		}
		switch (question.getType()) {
		case 0: {
			qusToShow = new QuestionToShow(question.getIndex(), 0,
					question.getTitle(), options, subjectiveOptionPositions);
			break;
		}
		case 1: {
			qusToShow = new QuestionToShow(question.getIndex(), 1,
					question.getTitle(), options, subjectiveOptionPositions);

			break;
		}

		case 2: {
			// Types 2–4 treat the last option as the free-text one. For example, 4 options mark
			// position 3.
			subjectiveOptionPositions.add(question.getResults().size() - 1);
			qusToShow = new QuestionToShow(question.getIndex(), 2,
					question.getTitle(), options, subjectiveOptionPositions);
			break;
		}
		case 3: {
			subjectiveOptionPositions.add(question.getResults().size() - 1);
			qusToShow = new QuestionToShow(question.getIndex(), 3,
					question.getTitle(), options, subjectiveOptionPositions);
			break;
		}
		case 4: {
			subjectiveOptionPositions.add(question.getResults().size() - 1);
			qusToShow = new QuestionToShow(question.getIndex(), 4,
					question.getTitle(), options, subjectiveOptionPositions);
			break;
		}

		}
		return qusToShow;
	}

	// 删除当前索引表的最后一个节点
	private void removeTailIndex() {
		// Walks to the second-to-last node and unlinks the last one, so at least two nodes must
		// exist.
		CurrentPoint tmp = mHead;
		while (tmp.next.next != null) {
			tmp = tmp.next;
		}
		tmp.next = null;
	}

	// 得到索引表的最后一个索引
	private int getTailIndex() {
		// Walks the whole chain each call. With only the head it returns 0.
		CurrentPoint tmp = mHead;
		while (tmp.next != null) {
			tmp = tmp.next;
		}
		return tmp.getIndex();
	}

	// 添加索引
	private void addIndex(int index) {
		CurrentPoint currentPoint = new CurrentPoint(index);
		CurrentPoint tmp = mHead;
		while (tmp.next != null) {
			tmp = tmp.next;
		}
		tmp.next = currentPoint;
	}

	private void upLoadAnswers() throws JSONException {

		// 上传答案
		if (mAnswersStack != null) {
			Toast.makeText(App.getInstance(), "上传中", Toast.LENGTH_SHORT).show();
			mIsLoading = true;
			mProgressBar.setVisibility(View.VISIBLE);

			mAnswersToPush.clear();
			// Stack iteration runs bottom to top, so answers are uploaded in the order they were
			// given.
			for (JSONObject oneAnswer : mAnswersStack)// 装载所有JSON答案
			{
				CXAnswer answer = new CXAnswer();
				ArrayList<String> results = new ArrayList<String>();
				for (CXQuestion oneQuestion : mQuestions) {
					// Pairs each answer with the first question whose getIndex equals the answer's
					// "id". If none matches, the answer is sent with empty results and no
					// question.
					if (oneAnswer.optInt("id") == oneQuestion.getIndex()) {
						answer.setQuestion(oneQuestion);
						switch ((Integer) oneAnswer.opt("type")) {
						case 0: {
							int index = Integer.parseInt(String
									.valueOf(oneAnswer.opt("answer")));
							results.add(oneQuestion.getResults().get(index));
							break;
						}
						case 4: {
							results = convertUtil(oneAnswer, oneQuestion);
							break;
						}
						case 2: {
							results.add(String.valueOf(oneAnswer.opt("answer")));
							break;
						}
						// A numeric answer becomes that option's text, and anything else is kept
						// as typed. For example, "2" gives getResults().get(2), while "fine" stays
						// "fine".
						case 3: {
							String stringToConvert = String.valueOf(oneAnswer
									.opt("answer"));
							try {
								results.add(oneQuestion.getResults().get(
										Integer.parseInt(stringToConvert)));
							} catch (NumberFormatException e) {
								results.add(stringToConvert);
							}
							break;
						}
						case 1: {
							results = convertUtil(oneAnswer, oneQuestion);
							break;
						}
						}
						break;
					}
				}
				answer.setResults(results);
				// Every answer is tagged with the currently signed-in user.
				answer.setCxUser(App.getCurrentUser());
				mAnswersToPush.add(answer);
			}

			CXRM.get().execute(new CXRGetResult(mAnswersToPush),
					new CXRequestListener<JSONObject>() {

						@Override
						public void onSuccess(CXRequestBase request,
								JSONObject result) {
							mIsLoading = false;
							mProgressBar.setVisibility(View.GONE);
							Bundle bundle = new Bundle();
							bundle.putBoolean("isFirstEvaluation", mFirstEvaluation);
							// The result is passed on as a JSON string, and this activity finishes
							// so Back does not return to the finished questionnaire.
							bundle.putString("result", result.toString());
							redirectToActivity(mContext, ResultActivity.class,
									bundle);
							finish();
						}

						@Override
						public void onFailed(CXRequestBase request,
								int errorCode, String errorMsg) {
							// On failure loading is cleared, so submit can be tapped again with
							// the same answers.
							mIsLoading = false;
							mProgressBar.setVisibility(View.GONE);
							showToast(errorMsg);
						}
					});

		}
	}

	/**
	 * Turns a multi-value answer array into option texts, keeping elements that are not numbers as
	 * typed text. For example, options [A,B,C] with [0,"mine"] give [A,"mine"]. A missing "answer"
	 * gives an empty list.
	 */
	private ArrayList<String> convertUtil(JSONObject JSONAnswer,
			CXQuestion question) throws JSONException {
		ArrayList<String> ans = new ArrayList<String>();
		JSONArray tmpJSONArray;
		if ((tmpJSONArray = (JSONArray) JSONAnswer.opt("answer")) != null) {
			int length = tmpJSONArray.length();
			for (int i = 0; i < length; i++) {
				String stringToConvert = tmpJSONArray.get(i).toString();
				try {
					int index = Integer.parseInt(stringToConvert);
					ans.add(question.getResults().get(index));
				} catch (NumberFormatException e) {
					ans.add(stringToConvert);
				}
			}
		}
		return ans;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// The number shown is the page question's id plus one, not the page count. After a jump
		// the numbers can therefore skip, for example from 第2题 to 第6题.
		mAQuery.id(R.id.titlebar_tv_title_name).text(
				String.format("微商评测 第%d题/共%d题",
						mQuestionToShows.get(position).getId() + 1,
						mQuestions.size()));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onBackPressed() {
		// super finishes this activity. aq_main then either does the same again or starts
		// MainActivity.
		super.onBackPressed();
		aq_main();
	}

	public void aq_main() {
		if (mFirstEvaluation) {
			Intent intent = new Intent(EvaluationActivity.this,
					MainActivity.class);
			// On a first evaluation MainActivity starts in a cleared task, so it becomes the only
			// screen left.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		} else {
			finish();
		}
	}
}
