/*
 * Base activity that sets a custom action bar with a menu icon and a title image, and places a
 * MenuFragment in a sliding menu behind the content. Tapping the icon or swiping anywhere on the
 * content opens the menu.
 */
package com.dorvilix.repost.common.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.dorvilix.repost.R;
import com.dorvilix.repost.fragment.MenuFragment;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class BaseSlidingFragmentActivity extends BaseFragmentActivity {

    private MenuFragment mMenuFragment;

    /**
     * Left public; both are assigned only inside onCreate, so they are null before it runs.
     */
    public ImageView mMenuImageView;
    public ImageView mTitleImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's XML layout params are dropped and have to be set
        // explicitly below.
        View v = inflator.inflate(R.layout.actionbar_main_custom, null);

        // getDimension returns pixels as a float and the cast truncates, so 48.75 becomes 48.
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.actionbar_height)));

        mMenuImageView = (ImageView) v.findViewById(R.id.actionbar_menu);
        mTitleImageView = (ImageView) v.findViewById(R.id.actionbar_title);

        // 액션바 메뉴 클릭 리스너
        mMenuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Opens the menu when it is closed and closes it when it is open.
            	getSlidingMenu().toggle();
        	}
        });
        
        setBehindContentView(R.layout.slide_layout);

        mMenuFragment = new MenuFragment();

        SlidingMenu sm = getSlidingMenu();
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);
        // Full-screen touch mode lets a swipe anywhere on the content drag the menu out.
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        sm.setBehindWidthRes(R.dimen.slidingmenu_width);

        // The commit is asynchronous, so the menu fragment is attached to slide_container after
        // this method returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.slide_container, mMenuFragment).commit();
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setCustomView(v);
        // Passing a single flag replaces the whole option mask, so only the custom view shows and
        // the default title and home icon are hidden.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

}
