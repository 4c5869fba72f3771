package com.telbenix.wec.adapter.evaluation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.telbenix.wec.entity.QuestionToShow;
import com.telbenix.wec.ui.fragment.QuestionFragment;

import java.util.ArrayList;

/**
 * 测评题目的问题适配器
 */
public class QuestionAdapter extends FragmentStatePagerAdapter{
	ArrayList<QuestionToShow> mQuestionToShows;
	ArrayList<Fragment> mFragments;
	
	public QuestionAdapter(FragmentManager fm,ArrayList<QuestionToShow> questionToShows) {
		super(fm);
		this.mQuestionToShows = questionToShows;
		mFragments = new ArrayList<Fragment>();
	}

	/**
	 * 已缓存的fragment直接返回，否则新建并缓存。
	 */
	@Override
	public Fragment getItem(int i) {
		Fragment f;
		// The cache is padded with empty slots up to i, so a new fragment always lands at index
		// i, also when pages are requested out of order.
		if(mFragments.size()<=i||mFragments.get(i)==null){
			QuestionFragment questionFragment = new QuestionFragment();
			f = questionFragment;
			questionFragment.setmQuestionToShow(mQuestionToShows.get(i));
			while(mFragments.size()<=i)
				mFragments.add(null);
			mFragments.set(i, f);
		}
		else
			f = mFragments.get(i);
		return f;
	}
	
	/**
	 * 去除最后一个缓存的fragment
	 */
	public void removeTailFragment(){
		// Drops the last cached page so the next getItem for it builds a fresh fragment.
		if(mFragments!=null&&mFragments.size()>0)
			mFragments.remove(mFragments.size()-1);
	}

	@Override
	public int getCount() {
		return mQuestionToShows.size();
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Forces every page to be rebuilt on notify; cached indexes still return their existing
		// fragments.
		return POSITION_NONE;
	}
	
	
	

}
