package com.dalbebex.cutisp.followus;

import android.os.Bundle;

import com.dalbebex.cutisp.R;
import com.dalbebex.cutisp.TabHostActivity;

/**
 * Hosts the social network links and the blog feed as two tabs.
 */
public class FollowUs extends TabHostActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUpTabs(R.layout.cuties_cosmetic, R.string.followus);
		// setUpTabs runs first. Social is added first, so it is the tab shown on opening.
		addTab("Social", R.drawable.social_tab_icon, new SocialNetwork());
		addTab("Blogs", R.drawable.blogs_tab_icon, new RssActivity());
	}
}
