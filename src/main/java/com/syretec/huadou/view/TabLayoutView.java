/*
 * Builds a horizontal row of equal-width tabs, each an icon over a title with a hidden numeric
 * badge at its top right, and keeps the chosen tab's title colour and icon selected state in step.
 * Callers set titles, icons and starting index with setData, sizes with setItemSize and text style
 * with setTextStyle, then call buildTabs. setSelectStyle and setBadgeCount work on the view lists
 * that buildTabs fills. A tap on a tab first restyles the row, then reports the index to the
 * registered ItemClickListener.
 */
package com.syretec.huadou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syretec.huadou.R;

import java.util.ArrayList;
import java.util.List;

public class TabLayoutView extends LinearLayout {

	private Context context;
	private String[] tabTitles;
	private int[] tabIcons;
	private int itemWidth;
	private int itemHeight;
	private int textSize;
	/**
	 * Holds colour resource ids, not colour values, because setSelectStyle resolves them through
	 * getResources().getColor.
	 */
	private int normalTextColor;
	private int selectedTextColor;
	private List<TextView> titleViews;
	private List<ImageView> iconViews;
	private List<TextView> badgeViews;
	private ItemClickListener itemClickListener;

	/**
	 * Index of the tab given selectedTextColor. It is set by setData and applied at the end of
	 * buildTabs.
	 */
	private int selectedIndex = 0;

	public interface ItemClickListener {

		public void onItemClick(int index);
	}

	public TabLayoutView(Context context) {

		this(context, null);
	}

	public TabLayoutView(Context context, AttributeSet attrs) {

		this(context, attrs, 0);
	}

	public TabLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {

		super(context, attrs, defStyleAttr);
		this.context = context;

	}

	public void setOnItemOnclickListener(ItemClickListener itemClickListener) {

		this.itemClickListener = itemClickListener;
	}

	/**
	 * tabIcons must hold at least as many drawable ids as tabTitles has entries, since buildTabs
	 * indexes it by title position.
	 */
	public void setData(String[] tabTitles, int[] tabIcons, int selectedIndex) {

		this.tabTitles = tabTitles;
		this.tabIcons = tabIcons;
		this.selectedIndex = selectedIndex;
	}

	/**
	 * Arguments are in dp and are stored in pixels. They size every icon and must be set before
	 * buildTabs reads them.
	 */
	public void setItemSize(int itemWidth, int itemHeight) {

		this.itemWidth = dpToPx(context, itemWidth);
		this.itemHeight = dpToPx(context, itemHeight);
	}

	public void setTextStyle(int textSize, int normalTextColor,
			int selectedTextColor) {

		this.textSize = textSize;
		this.normalTextColor = normalTextColor;
		this.selectedTextColor = selectedTextColor;
	}

	/**
	 * Creates fresh view lists and appends one child per title. setData, setItemSize and
	 * setTextStyle must come first, because their fields are read here.
	 */
	public void buildTabs() {

		titleViews = new ArrayList<TextView>();
		iconViews = new ArrayList<ImageView>();
		badgeViews = new ArrayList<TextView>();
		setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams tabLayoutLp = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.MATCH_PARENT);//导航按钮的大小
		// Zero width with weight 1 splits the row width evenly among all tabs, e.g. four tabs on a
		// 1080 px row get 270 px each.
		tabLayoutLp.weight = 1;
		tabLayoutLp.gravity = Gravity.CENTER;

		LinearLayout.LayoutParams iconLayoutLp = new LinearLayout.LayoutParams(
				itemWidth, itemHeight);
		iconLayoutLp.gravity = Gravity.CENTER;

		LinearLayout.LayoutParams textLayoutLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		textLayoutLp.gravity = Gravity.CENTER;
		RelativeLayout.LayoutParams lpWrap = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Centers the container in its tab cell.
		lpWrap.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		for (int i = 0, len = tabTitles.length; i < len; i++) {
			ImageView iconView = new ImageView(context);
			iconView.setLayoutParams(iconLayoutLp);
			iconView.setImageResource(tabIcons[i]);
			iconView.setScaleType(ImageView.ScaleType.FIT_XY);

			// 标签文字
			TextView titleView = new TextView(context);
			titleView.setText(tabTitles[i]);
			titleView.setLayoutParams(textLayoutLp);
			titleView.setTextSize(textSize);

			// 容器
			final LinearLayout nagetLayout = new LinearLayout(context);
			// The id (100 plus the tab index) lets the badge's RIGHT_OF and ABOVE rules anchor to
			// this container inside the same RelativeLayout.
			nagetLayout.setId(i + 100);
			nagetLayout.setGravity(Gravity.CENTER);
			nagetLayout.setOrientation(LinearLayout.VERTICAL);
			// These params are replaced by lpWrap when the container is added to rl below, so the
			// container wraps its icon and title.
			nagetLayout.setLayoutParams(iconLayoutLp);
			nagetLayout.addView(iconView);
			RelativeLayout rl = new RelativeLayout(context);
			// 微标
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
					dpToPx(context, 18), dpToPx(context, 18));
			lp1.addRule(RelativeLayout.RIGHT_OF, nagetLayout.getId()); //在ll的右边  
			lp1.addRule(RelativeLayout.ABOVE, nagetLayout.getId());
			// The negative left and bottom margins pull the 18 dp badge back over the container's
			// top-right corner. At density 2.0 they come to -16 px and -30 px.
			lp1.setMargins(-dpToPx(context, 8), 0, 0, -dpToPx(context, 15));
			// The click listener captures this copy of the loop index, so each tab reports its own
			// position.
			final int index=i;
			TextView bageTextView = new TextView(context);
			bageTextView.setText("0");
			bageTextView.setTextSize(10);
			bageTextView.setGravity(Gravity.CENTER);
			// Badges start hidden, and only setBadgeCount shows them.
			bageTextView.setVisibility(View.GONE);
			bageTextView.setTextColor(context.getResources().getColor(
					R.color.white));
			bageTextView.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.toy_logo));
			rl.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					setSelectStyle(index);
					if (itemClickListener != null) {
						itemClickListener.onItemClick(index);
					}
				}
			});
			nagetLayout.addView(titleView);
			rl.addView(nagetLayout, lpWrap);
			rl.addView(bageTextView, lp1);
			addView(rl, tabLayoutLp);
			// All three lists are appended in the same order, so one index addresses a tab's
			// title, icon and badge.
			titleViews.add(titleView);
			iconViews.add(iconView);
			badgeViews.add(bageTextView);
		}
		setSelectStyle(selectedIndex);
	}

	/**
	 * The parameter shadows the field and is not stored. Only the matching title gets
	 * selectedTextColor and only its icon is marked selected, which lets a selector drawable
	 * switch the image. The lists must already be filled by buildTabs.
	 */
	public void setSelectStyle(int selectedIndex) {

		for (int i = 0, len = tabTitles.length; i < len; i++) {
			if (i == selectedIndex) {
				titleViews.get(i).setTextColor(
						context.getResources().getColor(selectedTextColor));
				iconViews.get(i).setSelected(true);
			} else {
				titleViews.get(i).setTextColor(
						context.getResources().getColor(normalTextColor));
				iconViews.get(i).setSelected(false);
			}
		}
	}

	public void setBadgeCount(int index, int badgeCounts) {
		// Does nothing before buildTabs, when the list is null, or for an index past the last tab.
		if (badgeViews != null && (index <= badgeViews.size() - 1)) {
			// A positive count shows the badge with the number, e.g. 5 shows "5". A count of zero
			// or less hides it.
			if (badgeCounts > 0) {
				badgeViews.get(index).setVisibility(View.VISIBLE);
				badgeViews.get(index).setText(badgeCounts + "");
			} else {
				badgeViews.get(index).setVisibility(View.GONE);
			}
		}
	}

	private int spToPx(Context context, float sp) {
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (sp * scale + 0.5f);
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncation, e.g. 15 dp at density 1.5 gives
	 * 22.5 + 0.5 = 23.
	 */
	private int dpToPx(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
}
