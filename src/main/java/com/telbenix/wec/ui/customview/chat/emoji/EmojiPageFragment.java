/*
 * Builds a paged emoji picker. initData turns a fixed list of code points into strings and looks
 * up a drawable for each through EmojiRule. initWidget then slices both lists into pages of 27
 * emoji plus a delete key, shows each page as a seven-column GridView inside a ViewPager, and
 * keeps one dot per page checked as pages change. Taps go to the listener from
 * setOnOperationListener, either as the tapped emoji string or as a delete request. initData must
 * run before initWidget, because the page count comes from the size of the drawable list.
 */
package com.telbenix.wec.ui.customview.chat.emoji;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.telbenix.wec.R;
import com.telbenix.wec.request.kjFrame.SupportFragment;
import com.telbenix.wec.ui.customview.chat.OnOperationListener;
import com.telbenix.wec.ui.customview.chat.adapter.EmojiAdapter;
import com.telbenix.wec.ui.customview.kpswitch.util.KeyboardUtil;
import com.telbenix.wec.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class EmojiPageFragment extends SupportFragment {

    /**
     * Kept index-aligned with unicodes: entry i is the EmojiRule drawable for code point i, so
     * page slices of both lists line up.
     */
    private List<Drawable> datas;

    /**
     * Code points in display order; the click handler turns the tapped one back into a string with
     * Character.toChars.
     */
    private List<Integer> unicodes;

    /**
     * Cells per page: 27 emoji plus the delete key in the last cell, making four rows of seven.
     */
    private static final int ITEM_PAGE_COUNT = 28;
    private static final int NUM_COLUMN = 7;
    private ViewPager mPagerFace;
    /**
     * One grid and one indicator dot per page, filled at the same index in initWidget and read by
     * the pager adapter and the page listener.
     */
    private GridView[] allPageViews;
    private Activity aty;
    private LinearLayout pagePointLayout;
    private RadioButton[] pointViews;

    /**
     * While this is null, grid taps are ignored.
     */
    private OnOperationListener listener;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        aty = getActivity();
        return inflater.inflate(R.layout.chat_frag_face, null);
    }

    @Override
    protected void initData() {
        super.initData();
        unicodes = new ArrayList<>();
        datas = new ArrayList<>();

        //点赞
        unicodes.add(0x1F44D);
        //手指
        unicodes.add(0x1F44F);
        //缤纷
        unicodes.add(0x1F389);
        //拳头 剪刀 布
        for(int i = 0x1F44A ; i <= 0x1F44C ; i++){
            unicodes.add(i);
        }
        //脸部表情
        for(int i = 0x1F601 ; i <= 0x1F64F ; i++){
            // Leaves code points 0x1F641 through 0x1F644 out of the face range.
            if(0x1F640 < i && i < 0x1F645){
                continue;
            }
            unicodes.add(i);
        }
        //手指
        for(int i = 0x1F446 ; i <= 0x1F449 ; i++){
            unicodes.add(i);
        }
        //水果
        for(int i = 0x1F345 ; i <= 0x1F349 ; i++){
            unicodes.add(i);
        }
        for(int i = 0x1F350 ; i <= 0x1F353 ; i++){
            unicodes.add(i);
        }
        //植物
        unicodes.add(0x1F340);
        unicodes.add(0x1F341);
        //动物
        for(int i = 0x1F433 ; i <= 0x1F439 ; i++){
            unicodes.add(i);
        }
        unicodes.add(0x1F414);
        unicodes.add(0x1F420);
        unicodes.add(0x1F431);
        unicodes.add(0x1F41B);
        unicodes.add(0x1F41D);
        unicodes.add(0x1F41F);
        unicodes.add(0x1F42A);
        unicodes.add(0x1F42C);
        unicodes.add(0x1F42D);
        unicodes.add(0x1F42E);
        unicodes.add(0x1F42F);
        unicodes.add(0x1F43B);
        unicodes.add(0x1F43C);
        unicodes.add(0x1F43D);
        unicodes.add(0x1F44E);
        //其它
        for(int i : new int[]{
                0x1F4A9,0x1F4AA,
                0x1F31A,0x1F31B,0x1F31C,0x1F31D,0x1F31E,0x1F31F,0x1F37C,
                0x1F440,//眼睛
                0x1F47B,0x1F47C,0x1F47D,//表情002
                0x1F48A,0x1F49C,0x1F49D,0x1F49E//心形
        }){
            unicodes.add(i);
        }

        // Every code point here is above 0xFFFF, so Character.toChars yields a surrogate pair and
        // each string is two chars long. Drawables are added in the same order, which keeps the
        // indexes aligned.
        for(int i = 0 ; i<unicodes.size() ; i++){
            char[] chars = Character.toChars(unicodes.get(i));
            String unicodeStr = new String(chars);
            Drawable emojiDrawable = EmojiRule.getInstance().getEmojiDrawable(unicodeStr);
            datas.add(emojiDrawable);
        }
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        mPagerFace = parentView.findViewById(R.id.frag_pager_face);
        pagePointLayout =parentView.findViewById(R.id.frag_point);

        int totalCount = datas.size();
        // This is 27 rather than ITEM_PAGE_COUNT because one cell on each page goes to the delete
        // key.
        int pageSize = 27;
        // Ceiling division. The 135 code points added in initData give 135 / 27 = 5 full pages;
        // 136 would give 6.
        int pageCount = (totalCount / pageSize + (totalCount % pageSize == 0 ? 0 : 1));
        allPageViews = new GridView[pageCount];
        pointViews = new RadioButton[pageCount];

        for(int pageIndex = 0 ; pageIndex < pageCount ; pageIndex++){
            // This equals pageIndex * 27, so page 2 starts at 54. end is exclusive and capped at
            // totalCount, so page 2 covers indexes 54 to 80.
            int start = pageIndex* ITEM_PAGE_COUNT - pageIndex;
            int end = start + ITEM_PAGE_COUNT - 1 > totalCount ? totalCount : start + ITEM_PAGE_COUNT - 1;
            // subList is a view backed by unicodes and the click handler reads it later, so
            // unicodes must not be structurally changed after this point.
            final List<Integer> itemUnicode = unicodes.subList(start , end);
            List<Drawable> itemDatas = new ArrayList<>(ITEM_PAGE_COUNT);
            for(int i = start ; i < end ; i++){
                itemDatas.add(datas.get(i));
            }
            // The delete icon is appended after the emoji, so on a page of 27 emoji it lands at
            // position 27, the index the click handler treats as delete.
            itemDatas.add(getResources().getDrawable(R.drawable.icon_keyboard_delete));

            GridView view = new GridView(aty);
            final EmojiAdapter faceAdapter = new EmojiAdapter(view , itemDatas);
            view.setNumColumns(NUM_COLUMN);
            view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            view.setCacheColorHint(0);
            view.setPadding(OtherUtils.dip2px(aty,2),
                    0,
                    OtherUtils.dip2px(aty,2),
                0);

            view.setBackgroundResource(android.R.color.transparent);
            view.setSelector(R.drawable.selector_chatboard_emoji);
            view.setVerticalScrollBarEnabled(false);
            view.setGravity(Gravity.CENTER);
            view.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));

            view.setAdapter(faceAdapter);
            view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    if(listener != null){
                        // Position 27 is the delete cell. Any other position indexes this page's
                        // slice, so position 0 on page 1 maps to unicodes index 27.
                        if(position ==  ITEM_PAGE_COUNT - 1){
                            listener.deleteInEmojiWindow();
                        }else {
                            char[] chars = Character.toChars(itemUnicode.get(position));
                            String emojiStr = new String(chars);
                            listener.selectedEmoji(emojiStr);
                        }
                    }
                }
            });

            allPageViews[pageIndex] = view;

            // Indicator dot for this page. Only the first starts checked; onPageSelected later
            // checks the dot at the pager position, which matches pageIndex because the adapter
            // keeps page order.
            RadioButton rb = new RadioButton(aty);
            rb.setBackgroundResource(R.drawable.selector_bg_tip);
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(OtherUtils.dip2px(aty,6), OtherUtils.dip2px(aty,6));
            layoutParams.leftMargin = OtherUtils.dip2px(aty,6);
            pagePointLayout.addView(rb , layoutParams);
            if(pageIndex == 0){
                rb.setChecked(true);
            }
            pointViews[pageIndex] = rb;
        }
        PagerAdapter facePagerAdapter = new FacePagerAdapter(allPageViews);
        mPagerFace.setAdapter(facePagerAdapter);
        mPagerFace.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                pointViews[position].setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Wraps each prebuilt grid once in a padded RelativeLayout. It then hands those same wrappers
     * to the ViewPager, adding and removing them rather than building new pages.
     */
    public class FacePagerAdapter extends PagerAdapter{

        /**
         * This is a field initializer, so it is set before the constructor body calls
         * getGridViewVerticalSpacing, which subtracts it.
         */
        private final int relativeLayoutPaddingPx = OtherUtils.dip2px(aty , 12);
        private final RelativeLayout[] relativeViewList; //保存view

        public FacePagerAdapter(GridView[] gridViewList){
            int gridViewVerticalSpacing = getGridViewVerticalSpacing();
            relativeViewList = new RelativeLayout[gridViewList.length];

            for(int i  = 0 ; i < gridViewList.length ; i++){
                gridViewList[i].setHorizontalSpacing(OtherUtils.dip2px(aty,2));
                gridViewList[i].setVerticalSpacing(gridViewVerticalSpacing);
                RelativeLayout relativeLayout = new RelativeLayout(aty);
                relativeLayout.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                ));

                //Border
                relativeLayout.setPadding(OtherUtils.dip2px(aty,2) , relativeLayoutPaddingPx ,
                        OtherUtils.dip2px(aty,2),relativeLayoutPaddingPx);

                //GridView
                relativeLayout.addView(gridViewList[i]);
                //add
                relativeViewList[i] =relativeLayout;
            }
        }

        @Override
        public int getCount() {
            return relativeViewList.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page object is the wrapper view itself, since instantiateItem returns exactly the
            // view it added.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        /**
         * The wrapper is removed only from the pager and stays in relativeViewList, so the same
         * view is added back when the page returns.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView(relativeViewList[position]);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager)container).addView(relativeViewList[position]);
            return relativeViewList[position];
        }

        /**
         * 根据键盘高度计算GridView中VerticalSpacing的大小
         * @return
         */
        private int getGridViewVerticalSpacing(){
            int rowNumber = 4; //行数
            int pointGapDp = 22 ; //页码指示点区域的高度
            int emojiHeightDp = 46; //每行表情的高度

            int pointGapPx = OtherUtils.dip2px(aty,pointGapDp);
            int emojiHeightPx = OtherUtils.dip2px(aty , emojiHeightDp);

            int keyboardHeight = KeyboardUtil.getKeyboardHeight(aty);
            // The space left after the dot strip, four 46dp rows, top and bottom padding and 6
            // more pixels is spread over the three gaps between rows. Suppose dip2px yields 44, 92
            // and 24 px and the keyboard is 800 px: 800 - 44 - 368 - 48 - 6 = 334, and 334 / 3 =
            // 111 px. A short keyboard gives a negative result.
            int totalVerticalSpacing = keyboardHeight - pointGapPx- emojiHeightPx*rowNumber
                    -relativeLayoutPaddingPx * 2 -6;
            int verticalSpacing = totalVerticalSpacing / (rowNumber - 1);
            return verticalSpacing;
        }
    }

    /**
     * Can be set at any time, because the click handlers read the field on each tap.
     */
    public void setOnOperationListener(OnOperationListener listener) {
        this.listener = listener;
    }
}
