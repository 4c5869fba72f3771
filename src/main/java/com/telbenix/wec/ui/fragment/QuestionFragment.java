/*
 * Shows one assessment question as a list header. Below it sits either an OptionAdapter that holds
 * the selection or, for fill-in-blank, an EditText whose text is copied into a field on every
 * change. getAnswer reads from whichever holds the answer, so it still works after the view is
 * destroyed as long as the fragment instance survives. setmQuestionToShow must be called before
 * the view is created, because onCreateView dereferences the question at once.
 */
package com.telbenix.wec.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telbenix.wec.R;
import com.telbenix.wec.adapter.evaluation.OptionAdapter;
import com.telbenix.wec.entity.QuestionToShow;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 测评的一道题：题目作为列表的 Header，选项由 OptionAdapter 显示并处理点击；填空题（type 2）没有选项，用输入框作答
 */
public class QuestionFragment extends Fragment {
    private QuestionToShow mQuestionToShow;
    /**
     * 选择状态在适配器里，适配器只建一次，页面视图被销毁后仍能取到答案
     */
    private OptionAdapter mOptionAdapter;
    /**
     * 填空题的答案
     */
    private String mText = "";

    public void setmQuestionToShow(QuestionToShow questionToShow) {
        this.mQuestionToShow = questionToShow;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question, container, false);
        ListView listView = (ListView) view.findViewById(R.id.question_lv_options);
        TextView header = (TextView) inflater.inflate(R.layout.fragment_question_header, listView, false);
        header.setText(mQuestionToShow.getContent());
        // Not selectable, so tapping the question text triggers no item click.
        listView.addHeaderView(header, null, false);
        if (mQuestionToShow.getType() == QuestionToShow.TYPE_FILL_IN_BLANK) {
            // With no adapter the list shows only the header.
            listView.setAdapter(null);
            EditText editText = (EditText) view.findViewById(R.id.question_et_answer);
            editText.setVisibility(View.VISIBLE);
            // Restores the answer kept in mText when the view is rebuilt, for example after paging
            // away and back. It runs before the watcher is added, so it does not trigger a write
            // back.
            editText.setText(mText);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    mText = s.toString();
                }
            });
        } else {
            // 上下文须是 EvaluationActivity：单选后 OptionAdapter 调用它的 next() 自动翻页
            if (mOptionAdapter == null) {
                // Built once and reused on later views, so the selection made earlier is shown
                // again.
                mOptionAdapter = new OptionAdapter(getActivity(), mQuestionToShow, null);
            }
            listView.setAdapter(mOptionAdapter);
            listView.setOnItemClickListener(mOptionAdapter);
        }
        return view;
    }

    /**
     * @return 本题答案 {id, type, answer, ...}，未作答时为 null
     */
    public JSONObject getAnswer() {
        if (mQuestionToShow.getType() != QuestionToShow.TYPE_FILL_IN_BLANK) {
            // A choice question whose view was never created has no adapter and counts as
            // unanswered.
            return mOptionAdapter == null ? null : mOptionAdapter.getAnswer();
        }
        // 空白的填空视为未作答
        if (mText.trim().length() == 0) {
            return null;
        }
        try {
            // Builds {id, type, answer} for fill-in-blank only; choice answers come from
            // OptionAdapter.
            return new JSONObject().put("id", mQuestionToShow.getId())
                    .put("type", mQuestionToShow.getType())
                    .put("answer", mText.trim());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
