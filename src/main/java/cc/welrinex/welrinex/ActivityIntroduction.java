package cc.welrinex.welrinex;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import cc.welrinex.R;
import cc.welrinex.base.MoestFragmentActivity;
import cc.welrinex.util.pageindicator.IntroductionFragmentAdapter;

/**
 * First-run introduction: pages of IntroductionFragment; a tap on the last one opens the main screen.
 */
public class ActivityIntroduction extends MoestFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introduction);
		ViewPager pager = (ViewPager) findViewById(R.id.viewpager_introduction);
		// The pages are fragments held by the support fragment manager, so this screen has to stay
		// a support fragment activity.
		pager.setAdapter(new IntroductionFragmentAdapter(getSupportFragmentManager()));
	}
}
