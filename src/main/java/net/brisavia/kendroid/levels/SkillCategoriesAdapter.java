/*
 * Builds the data behind an expandable list of skill levels. The groups are the category names
 * from R.array.skill_levels_array, and each group's children are level names that the constructor
 * loads, with one row each for categories 0, 1 and 2. Group rows use the platform's two-line
 * expandable item and child rows its one-line item. Both reuse recycled rows through a ViewHolder
 * kept in the view tag. The static tables give name, trick and attempt resources by flat level
 * index, and SHIFTING_PER_LEVEL turns a group and child position into that index.
 */
package net.brisavia.kendroid.levels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import net.brisavia.kendroid.R;

public class SkillCategoriesAdapter extends BaseExpandableListAdapter {

	/**
	 * Stored with setTag on each inflated row so later binds skip findViewById.
	 */
	public class ViewHolder {
		public TextView title;
	}
	
	/**
	 * Index-aligned with the two arrays below and with the flat index from SHIFTING_PER_LEVEL: 0–9
	 * are kyo 10 down to kyo 1, 10 is pre-advanced and 11–16 are dan 1 to 6, giving 17 entries.
	 */
	public static final int[] SKILL_CATEGORIES_NAMES = {
		R.string.level_kyo_10,
		R.string.level_kyo_9,
		R.string.level_kyo_8,
		R.string.level_kyo_7,
		R.string.level_kyo_6,
		R.string.level_kyo_5,
		R.string.level_kyo_4,
		R.string.level_kyo_3,
		R.string.level_kyo_2,
		R.string.level_kyo_1,
		R.string.skill_pre_advanced,
		R.string.level_dan_1,
		R.string.level_dan_2,
		R.string.level_dan_3,
		R.string.level_dan_4,
		R.string.level_dan_5,
		R.string.level_dan_6
	};
	
	/**
	 * Neighbouring grades share a resource, so indexes 11 and 12 both give tricks_dan_1_2. Each
	 * level still needs its own entry to keep the indexes aligned.
	 */
	public static final int[] SKILL_CATEGORIES_TRICKS = {
		R.array.begginers_kyo_10,
		R.array.begginers_kyo_9,
		R.array.begginers_kyo_8,
		R.array.begginers_kyo_7,
		R.array.begginers_kyo_6,
		R.array.begginers_kyo_5,
		R.array.begginers_kyo_4,
		R.array.begginers_kyo_3,
		R.array.begginers_kyo_2,
		R.array.begginers_kyo_1,
		R.array.jka_pre_advanced,
		R.array.tricks_dan_1_2,
		R.array.tricks_dan_1_2,
		R.array.tricks_dan_3_4,
		R.array.tricks_dan_3_4,
		R.array.tricks_dan_5,
		R.array.tricks_dan_6,
	};
	
	/**
	 * Indexes 2 to 8 (kyo 8 to kyo 2) all point at the same attempts array.
	 */
	public static final int[] SKILL_CATEGORIES_ATTEMPTS = {
		R.array.attempts_kyo_10,
		R.array.attempts_kyo_9,
		R.array.attempts_kyo_8_to_2,
		R.array.attempts_kyo_8_to_2,
		R.array.attempts_kyo_8_to_2,
		R.array.attempts_kyo_8_to_2,
		R.array.attempts_kyo_8_to_2,
		R.array.attempts_kyo_8_to_2,
		R.array.attempts_kyo_8_to_2,
		R.array.attempts_kyo_1,
		R.array.jka_pre_advanced_attempts,
		R.array.attempts_dan_1,
		R.array.attempts_dan_2,
		R.array.attempts_dan_3,
		R.array.attempts_dan_4,
		R.array.attempts_dan_5,
		R.array.attempts_dan_6
	};
	
	/**
	 * Holds the flat index of each group's first child: {0, 10, 11}. For example, group 2, child 3
	 * gives 11 + 3 = 14, which is dan 4. The qualified forward references are legal and read the
	 * inlined constant values.
	 */
	public static final int[] SHIFTING_PER_LEVEL = {
		0,
		SkillCategoriesAdapter.NUM_KYO_LEVELS,
		SkillCategoriesAdapter.NUM_KYO_LEVELS + SkillCategoriesAdapter.NUM_PRE_DAN_LEVELS
	};
	
	private static final int NUM_KYO_LEVELS = 10;
	private static final int  NUM_PRE_DAN_LEVELS = 1;
	
	private LayoutInflater mLayoutInflater;
	
	private String[] mCategories;
	private String[][] mLevelsPerCategory;

	public SkillCategoriesAdapter(Context context) {
		mLayoutInflater = (LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mCategories = context.getResources().getStringArray(R.array.skill_levels_array);
		
		// A row is allocated for every category, but only rows 0 to 2 are filled below, so the
		// category array is expected to list exactly these three groups in this order.
		mLevelsPerCategory = new String[mCategories.length][];
		
		mLevelsPerCategory[0] = context.getResources().getStringArray(R.array.skill_levels_begginners);
		// The pre-advanced group has a single child that reuses the same name string.
		mLevelsPerCategory[1] = new String[] {context.getString(R.string.skill_pre_advanced)};
		mLevelsPerCategory[2] = context.getResources().getStringArray(R.array.skill_levels_advanced);
	}
	
	@Override
	public int getGroupCount() {
		return mCategories.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mLevelsPerCategory[groupPosition].length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mCategories[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mLevelsPerCategory[groupPosition][childPosition];
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child IDs repeat across groups, and hasStableIds returns false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder vh;
		View theView = convertView;
		// A null convertView means a fresh row. Otherwise the holder stored on the recycled row is
		// reused.
		if (null == theView) {
			theView =  mLayoutInflater
					       .inflate(android.R.layout.simple_expandable_list_item_2, null);
			vh = new ViewHolder();
			vh.title = (TextView)theView.findViewById(android.R.id.text1);
			theView.setTag(vh);
		} else {
			vh = (ViewHolder)theView.getTag();
		}
		
		// Only text1 is set, so the second line of the two-line layout stays empty.
		vh.title.setText(mCategories[groupPosition]);
		
		return theView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder vh;
		View theView = convertView;
		if (null == theView) {
			theView =  mLayoutInflater
					       .inflate(android.R.layout.simple_list_item_1, null);
			vh = new ViewHolder();
			vh.title = (TextView)theView.findViewById(android.R.id.text1);
			theView.setTag(vh);
		} else {
			vh = (ViewHolder)theView.getTag();
		}
		
		vh.title.setText(mLevelsPerCategory[groupPosition][childPosition]);
		
		return theView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets taps on child rows reach the activity's OnChildClickListener.
		return true;
	}

}
