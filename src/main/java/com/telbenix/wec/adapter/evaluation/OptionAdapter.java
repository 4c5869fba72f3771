/*
 * Lists the options of one evaluation question and records which option positions are chosen. The
 * rules depend on the question type: single choice, multiple choice, and two mixed types in which
 * some options open a dialog for typed text. The adapter is also the list's click listener: it
 * shifts each tap down by one header row to get an option position, then passes it to changeStatus
 * or showDialog. The two single-answer types then call complete, which fires the optional
 * OnCompleteListener and advances the hosting EvaluationActivity. getAnswer and getAnswerIndex
 * later read the selection set and the typed answers to build the result.
 */
package com.telbenix.wec.adapter.evaluation;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.telbenix.wec.entity.QuestionToShow;
import com.telbenix.wec.ui.activity.EvaluationActivity;

import java.io.Serializable;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OptionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,Serializable{
	private static final int ITEM_VIEW_TYPE_SELECTED = 1;
	private static final int ITEM_VIEW_TYPE_UNSELECTED = 0;
	/**
	 * Option marks are taken from this table by position modulo its length, so position 28 wraps
	 * back to the first mark.
	 */
	private static final String[] alphabet = new String[]{"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z","∂","ß"};
	private Context mContext;
	private QuestionToShow mQuestionToShow;
	private HashSet<Integer> mSelectedSet;//选择记录，里面记录的是position
	private OnCompleteListener	mOnCompleteListener;
	/**
	 * Filled only by the dialog's confirm button; an option with a key here is shown with its
	 * typed text appended.
	 */
	private ArrayMap<Integer,String> mSubjectiveAnswers;//主观题答案,key为选项的索引，value为答案

	
	/**
	 * Constructor:
	 * @param context
	 * @param question
	 * @param selectedSet 关于可复选的#type：1,4，需要对事先选中的选项进行初始化。
	 */
	public OptionAdapter(Context context,@NonNull QuestionToShow question,HashSet<Integer> selectedSet) {
		this.mContext = context;
		this.mQuestionToShow = question;
		// A set passed in by the caller is kept as is, so its preselected options show as chosen
		// and later changes are visible through the caller's reference.
		this.mSelectedSet = selectedSet==null?new HashSet<Integer>():selectedSet;
		this.mSubjectiveAnswers = new ArrayMap<Integer, String>();
	}

	public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
		this.mOnCompleteListener = onCompleteListener;
	}


	@Override
	public int getCount() {
		return mQuestionToShow.getOptions().size();
	}

	@Override
	public Object getItem(int position) {
		return mQuestionToShow.getOptions().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Selected and unselected rows are reported as separate view types, so a recycled view
		// always comes from the same group.
		return mSelectedSet.contains(position)?ITEM_VIEW_TYPE_SELECTED:ITEM_VIEW_TYPE_UNSELECTED;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		//每个题目选项中的listview中选项都要求在最上面添加一个Header。
		if(convertView==null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_evaluation_option, null, false);
		}
		final AQuery aQuery = new AQuery(convertView);
		aQuery.id(R.id.evaluationoption_tv_mark).text(alphabet[position%alphabet.length]);
		if(getItemViewType(position)==ITEM_VIEW_TYPE_UNSELECTED){ 
			aQuery.id(R.id.evaluationoption_tv_mark).textColor(mContext.getResources().getColor(R.color.primary)).background(R.drawable.option_unselected);
		}else{
			aQuery.id(R.id.evaluationoption_tv_mark).textColor(0xffffffff).background(R.drawable.option_selected);
		}
		// An option that has a typed answer is shown as "option : answer".
		if(mSubjectiveAnswers.containsKey(position)){
			aQuery.id(R.id.evaluationoption_tv_content).text(mQuestionToShow.getOptions().get(position)+" : "+mSubjectiveAnswers.get(position));
		}else
			aQuery.id(R.id.evaluationoption_tv_content).text(mQuestionToShow.getOptions().get(position));
		return convertView;
	}

	
	/*
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 * 列表项点击事件，需要注意position已经计入了Header视图,并在执行下面操作是减除
	 */
	@Override
	public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
		// List position 0 is the header and is ignored; the rest shift down by one, so a tap at
		// list position 3 acts on option 2.
		if(position < 1)
			return;
		int optionPosition = position-1;
		switch (mQuestionToShow.getType()) {
		case QuestionToShow.TYPE_RADIO_BOX://单选基本类型
			changeStatus(optionPosition);
			complete();
			break;
		case QuestionToShow.TYPE_CHECK_BOX://多选类型
			changeStatus(optionPosition);
			break;
		case QuestionToShow.TYPE_MIX_R_AND_F://填空题主观选项
			if(mQuestionToShow.getSubjectiveOptionPositions().contains(optionPosition))
				showDialog(optionPosition);
			else{
				// Picking a plain option drops any typed text, so getAnswer then reports the
				// chosen index and not an earlier answer.
				mSubjectiveAnswers.clear();
				changeStatus(optionPosition);
				complete();
			}
			break;
		case QuestionToShow.TYPE_MIX_C_AND_F://多重填空
			// In the multi type, subjective options always open the dialog instead of toggling;
			// confirming there adds the option.
			if(mQuestionToShow.getSubjectiveOptionPositions().contains(optionPosition))
				showDialog(optionPosition);
			else
				changeStatus(optionPosition);
			break;
		default:
			break;
		}
	}

	/**
	 * showDialog 主观选项对于填空输入等的对话框
	 * @param position 精确position
	 */
	private void showDialog(final int position){
		final Dialog inputDialog = new Dialog(mContext, R.style.ThemeDialogCustom);
		final View v = View.inflate(mContext, R.layout.dialog_subjective_option, null);
		inputDialog.setContentView(v);
		final AQuery aQuery = new AQuery(v);
		aQuery.id(R.id.subjectiveoptiondialog_tv_mark).text(alphabet[position%alphabet.length]);
		aQuery.id(R.id.subjectiveoptiondialog_tv_content).text(mQuestionToShow.getOptions().get(position));
		if(mSubjectiveAnswers.containsKey(position))
			aQuery.id(R.id.subjectiveoptiondialog_et_text).text(mSubjectiveAnswers.get(position));
		aQuery.id(R.id.subjectiveoptiondialog_btn_cancel).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling discards both the typed text and the selection for this option.
				mSubjectiveAnswers.remove(position);
				mSelectedSet.remove(position);
				notifyDataSetChanged();
				inputDialog.dismiss();
			}
		});
		aQuery.id(R.id.subjectiveoptiondialog_btn_sure).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String answerContent = aQuery.id(R.id.subjectiveoptiondialog_et_text).getText().toString().trim();
				// Confirming with blank or whitespace-only text has the same effect as cancelling.
				if(TextUtils.isEmpty(answerContent)){
					mSubjectiveAnswers.remove(position);
					mSelectedSet.remove(position);
					notifyDataSetChanged();
					inputDialog.dismiss();
				}else{
					switch (mQuestionToShow.getType()) {
					case QuestionToShow.TYPE_MIX_R_AND_F://填空题主观选项
						// This type keeps one typed answer at most, so earlier answers are cleared
						// before storing this one; changeStatus then makes this option the only
						// selection.
						mSubjectiveAnswers.clear();
						mSubjectiveAnswers.put(position, answerContent);
						inputDialog.dismiss();
						changeStatus(position);
						complete();
						break;
					case QuestionToShow.TYPE_MIX_C_AND_F://多重填空
						mSubjectiveAnswers.put(position, answerContent);
						// Adding instead of toggling keeps the option chosen when its answer is
						// edited again.
						mSelectedSet.add(position);//多选类型，都需要勾上。
						notifyDataSetChanged();
						inputDialog.dismiss();
						break;
					default:
						break;
					}
				}
			}
		});
		inputDialog.show();
	}
	
	/**
	 * Requires mContext to be an EvaluationActivity; any other context makes the cast fail with a
	 * ClassCastException after the listener has run.
	 */
	private void complete(){
		if(mOnCompleteListener!=null)//完成回调
			mOnCompleteListener.onComplete();
		//自动向下翻页
		((EvaluationActivity)mContext).next();
	}

	/**
	 * changeStatus
	 * @param position 改变position的选中状态
	 */
	private void changeStatus(int position){
		// The single-answer types replace the whole set, so it holds one position at most; the
		// multi-answer types toggle the tapped position, e.g. {0,2} tapped at 2 becomes {0}.
		switch (mQuestionToShow.getType()) {
		case QuestionToShow.TYPE_RADIO_BOX://单选基本类型
		case QuestionToShow.TYPE_MIX_R_AND_F://填空题主观选项
			mSelectedSet.clear();
			mSelectedSet.add(position);
			break;
		case QuestionToShow.TYPE_CHECK_BOX://多选类型
		case QuestionToShow.TYPE_MIX_C_AND_F://多重填空
			if(mSelectedSet.contains(position))
				mSelectedSet.remove(position);
			else
				mSelectedSet.add(position);
		default:
			break;
		}
		// Notifies for every type so that the mark colours follow the set.
		notifyDataSetChanged();
	}

	/**
	 * getAnswer
	 * @return 包含id、type、answer和answerIndex的JSON对象，未选择任何选项时返回null
	 */
	public JSONObject getAnswer(){
		// An empty selection yields null, so the element reads below always have a position to
		// read.
		if(mSelectedSet.size()<=0) return null;
		JSONObject answerObject = new JSONObject();
		try {
			answerObject.put("id", mQuestionToShow.getId()).put("type",mQuestionToShow.getType());
			switch(mQuestionToShow.getType()){
			case QuestionToShow.TYPE_RADIO_BOX://单选基本类型
				// changeStatus clears the set before adding, so it holds one position and its
				// first array element is the chosen index.
				answerObject.put("answer",mSelectedSet.toArray()[0]);
				break;
			case QuestionToShow.TYPE_CHECK_BOX://多选类型
				answerObject.put("answer", new JSONArray(mSelectedSet));
				break;
			case QuestionToShow.TYPE_MIX_R_AND_F://填空题主观选项
				// With no typed answer, the chosen index is sent; otherwise the one stored text is
				// sent.
				if(mSubjectiveAnswers.isEmpty()){
					if(mSelectedSet.size()>0)
						answerObject.put("answer", mSelectedSet.toArray()[0]);
				}else
					answerObject.put("answer", mSubjectiveAnswers.valueAt(0));
				break;
			case QuestionToShow.TYPE_MIX_C_AND_F://多重填空
				JSONArray optionsArray = new JSONArray();
				// Each selected option adds its typed text if it is subjective, else its index, in
				// the set's iteration order; e.g. {1,3} with option 3 subjective and text "x"
				// gives [1,"x"].
				for(int optionIndex:mSelectedSet){
					if(mQuestionToShow.getSubjectiveOptionPositions().contains(optionIndex))
						optionsArray.put(mSubjectiveAnswers.get(optionIndex));
					else
						optionsArray.put(optionIndex);
				}
				answerObject.put("answer", optionsArray);
				break;
			}
			answerObject.put("answerIndex", getAnswerIndex());
			return answerObject;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	

	public String getAnswerIndex() {
		// This type returns a fixed string without reading the selection.
		if(mQuestionToShow.getType()==QuestionToShow.TYPE_FILL_IN_BLANK)
			return "7";
		StringBuilder answerIndexStr = new StringBuilder("");
		switch (mQuestionToShow.getType()) {
		case QuestionToShow.TYPE_RADIO_BOX://单选基本类型
		case QuestionToShow.TYPE_MIX_R_AND_F://填空题主观选项
			// For these types the set holds a single position, which becomes the whole result.
			int choiceIndex = (int) getSelectedSet().toArray()[0];
			answerIndexStr.append(choiceIndex);
			break;
		case QuestionToShow.TYPE_CHECK_BOX://多选类型
		case QuestionToShow.TYPE_MIX_C_AND_F://多重填空
			HashSet<Integer> answerIndexSet = getSelectedSet();
			// Indices are joined with commas and the trailing comma is removed, so {1,3} gives
			// "1,3" in iteration order; an empty set gives an empty string.
			for(int choicei:answerIndexSet){
				answerIndexStr.append(choicei);
				answerIndexStr.append(",");
			}
			if(answerIndexStr.length()>0)
				answerIndexStr.deleteCharAt(answerIndexStr.length()-1);
		}
		return answerIndexStr.toString();
	}

	public HashSet<Integer> getSelectedSet() {
		return mSelectedSet;
	}
	
	public interface OnCompleteListener{
		public void onComplete();
	}
}
