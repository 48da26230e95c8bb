/*
 * Supplies a two-tab pager of book-club comment fragments whose titles come from the caller. Each
 * fragment receives the name of the matching load type as its "tab_name" argument. The tab text
 * colours come from one colour-state-list resource.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.core.sdk.core.BaseFragment;
import com.core.sdk.ui.adapter.BaseTabPagerAdapter;
import com.pelverix.R;
import com.pelverix.enums.Special_Book_Load_Type;
import com.pelverix.fragment.BookClubMyCommentFragment;
import com.pelverix.fragment.BookClubMyCommentFragmentChild;

public class FragmentBookClubMyCommentAdapter extends BaseTabPagerAdapter {

	private Context context;
	private String[] titles;
	
	/**
	 * Indexed in parallel with `titles`, so it needs at least as many entries as there are pages.
	 */
	private Special_Book_Load_Type[] loadTypes;

	public FragmentBookClubMyCommentAdapter(FragmentManager fm,
			Context context, String[] titles,Special_Book_Load_Type[] loadTypes) {
		super(fm);
		this.context = context;
		this.titles = titles;
		this.loadTypes=loadTypes;
	}

	@Override
	public ColorStateList getTextColorStateList() {
		ColorStateList colorStateList = null;
		try {
			// A failed resource lookup is printed and leaves null as the result, not an exception.
			colorStateList = context
					.getResources()
					.getColorStateList(
							R.color.sl_book_dir_radio_group_text_color_v3);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return colorStateList;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	@Override
	public int getPageImageResourceId(int position) {
		return 0;
	}

	@Override
	public int getPageBackgroupResourceId(int position) {
		return 0;
	}

	@Override
	public Fragment getItem(int position) {
		BaseFragment fragmnet =null;
		
		// Only positions 0 and 1 have fragments, so a `titles` array longer than two makes paging
		// to position 2 throw.
		if(position==0){
			fragmnet=new BookClubMyCommentFragment();
		}else if(position==1){
			fragmnet=new BookClubMyCommentFragmentChild();
		}else{
			throw new RuntimeException("Do not know how to deal with position = "+position);
		}
		
		Bundle bundle=new Bundle();
		// The enum's `name()` is passed as a string, so the receiving fragment has to turn it back
		// into a `Special_Book_Load_Type` by that name.
		bundle.putString("tab_name", loadTypes[position].name());
		fragmnet.setArguments(bundle);

		return fragmnet;
	}

	@Override
	public int getCount() {
		// The page count follows `titles`, not `loadTypes`.
		return titles.length;
	}

}
