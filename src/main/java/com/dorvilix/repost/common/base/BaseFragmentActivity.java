/*
 * A SlidingFragmentActivity with no members of its own, for screens to extend.
 */
package com.dorvilix.repost.common.base;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class BaseFragmentActivity extends SlidingFragmentActivity {
}
