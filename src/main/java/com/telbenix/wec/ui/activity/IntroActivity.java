/*
 * Runs a three-page swipeable intro that ends with a confirm control leading to the main screen.
 * setupViews fills a ScrollableViewPager with three drawables through IntroPagerAdapter, adds a
 * depth page transform and ties NumberIndicator to the pager. When the last page is selected, a
 * page-change listener fades in the OK button and the tick view, starts the tick drawing and a
 * looping pulse. It fades them out again when the user swipes back. Tapping the tick view opens
 * MainActivity and finishes this one.
 */
package com.telbenix.wec.ui.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.telbenix.wec.ui.base.BasePageActivity;
import com.telbenix.wec.ui.customview.DepthPageTransformer;
import com.telbenix.wec.ui.customview.NumberIndicator;
import com.telbenix.wec.ui.customview.ScrollableViewPager;
import com.telbenix.wec.ui.customview.SuccessTickView;
import com.telbenix.wec.ui.event.BaseEvent;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends BasePageActivity {

	private ScrollableViewPager mViewPager;
	private NumberIndicator mIndicator;
	private IntroPagerAdapter mIntroPagerAdapter;
	private AQuery mAQuery;
	private Animation mScaleAnimation;

	@Override
	protected void setLayoutView() {
		setContentView(R.layout.activity_intro);
		// mAQuery and mScaleAnimation are created here because findViews uses the former and the
		// page listener uses the latter.
		mAQuery = new AQuery(this);
		initAnimation();
		setSwipeEnabled(false);
	}

	@Override
	protected void findViews() {
		mViewPager = (ScrollableViewPager) mAQuery.id(R.id.intro_vp).getView();
		mIndicator = (NumberIndicator) mAQuery.id(R.id.intro_indicator)
				.getView();
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		// Pages appear in the order of this list. Adding a drawable also moves getFinalPosition,
		// so the buttons then appear on the new last page.
		List<Integer> imageResourceIds = new ArrayList<Integer>();
		imageResourceIds.add(R.drawable.viewpager_0);
		imageResourceIds.add(R.drawable.viewpager_1);
		imageResourceIds.add(R.drawable.viewpager_2);
		mIntroPagerAdapter = new IntroPagerAdapter(imageResourceIds);
		mViewPager.setAdapter(mIntroPagerAdapter);
		mViewPager.setPageTransformer(true, new DepthPageTransformer());
		mIndicator.setViewPager(mViewPager);
	}

	@Override
	protected void setListener() {
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Remembers whether the buttons were shown, so the fade-out plays once when leaving
			// the last page. For example, going from page 2 to 1 fades them out, and then going
			// from 1 to 0 does nothing.
			boolean isShowUp = false;

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// With three pages the final position is 2.
				if (position == mIntroPagerAdapter.getFinalPosition()) {
					YoYo.with(Techniques.FadeInUp)
							.duration(500)
							.playOn(mAQuery.id(R.id.intro_btn_ok).visible()
									.getView());
					YoYo.with(Techniques.FadeInUp)
							.duration(500)
							.playOn(mAQuery.id(R.id.intro_btn_ok_view)
									.visible().getView());
					// This is the view made visible and faded in just above; its tick drawing is
					// started separately.
					SuccessTickView successTickView = (SuccessTickView) mAQuery
							.id(R.id.intro_btn_ok_view).visible().getView();
					successTickView.startTickAnim();
					isShowUp = true;
					// Starts the endless pulse from initAnimation on the OK button.
					mAQuery.id(R.id.intro_btn_ok).animate(mScaleAnimation);
				} else {
					if (isShowUp) {
						YoYo.with(Techniques.FadeOutDown)
								.duration(500)
								.playOn(mAQuery.id(R.id.intro_btn_ok)
										.getView());
						YoYo.with(Techniques.FadeOutDown)
								.duration(500)
								.playOn(mAQuery.id(R.id.intro_btn_ok_view)
										.getView());
						isShowUp = false;
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});
		// AQuery invokes ok_click by name, so the method name must stay in step.
		mAQuery.id(R.id.intro_btn_ok_view).clicked(this, "ok_click");
	}

	@Override
	protected void fetchData() {


	}

	@Override
	public void onEventUiThread(BaseEvent event) {

	}

	/**
	 * Finishing after the redirect means Back does not return to the intro.
	 */
	public void ok_click() {
		redirectToActivity(mContext, MainActivity.class);
		finish();
	}

	public void initAnimation() {
		// Scales from 100% to 110% about the view's centre. With 1000 ms per pass, a repeat count
		// of -1 (Animation.INFINITE) and REVERSE, one grow-and-shrink cycle takes 2 s.
		mScaleAnimation = new ScaleAnimation(1.0F, 1.1F, 1.0F, 1.1F,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		mScaleAnimation.setDuration(1000);
		mScaleAnimation.setRepeatCount(-1);
		mScaleAnimation.setRepeatMode(Animation.REVERSE);
		mScaleAnimation.setFillAfter(true);
	}

	/**
	 * Each page is a bare ImageView that is created on demand and used as its own key.
	 */
	private class IntroPagerAdapter extends PagerAdapter {

		private List<Integer> mImageResourceIds;

		public IntroPagerAdapter(List<Integer> imageResourceIds) {
			mImageResourceIds = imageResourceIds;
		}

		@Override
		public int getCount() {
			return mImageResourceIds.size();
		}

		/**
		 * Last index, count minus one; an empty list would give -1, which no page position
		 * matches.
		 */
		public int getFinalPosition() {
			return getCount() - 1;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The identity check works because instantiateItem returns the page view itself as the
			// key.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(container.getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// MATCH_PARENT with CENTER_CROP fills the page, cropping images whose aspect ratio
			// differs from the page's.
			imageView.setImageResource(mImageResourceIds.get(position));
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// object is the ImageView returned by instantiateItem, so the cast holds.
			container.removeView((View) object);
		}
	}
}
