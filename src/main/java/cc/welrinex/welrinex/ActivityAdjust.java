/*
 * Lets the user adjust the current face bitmap on swipeable pages and then passes the result on to
 * the edit screen. onCreate builds the action bar and the views, then builds a check-border
 * drawable the size of the face bitmap and shares it through MoestApp, and last wires events;
 * initEvent needs the views that initView finds. The OK button takes the bitmap from the fragment
 * at the current page, stores it back in the app and opens ActivityEdit in the MENGPAIPAI start
 * type. Touches on the surrounding container are forwarded to the pager.
 */
package cc.welrinex.welrinex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.welrinex.R;
import cc.welrinex.base.MoestFragmentActivity;
import cc.welrinex.bitmapadjust.BitmapAdjustFragment;
import cc.welrinex.bitmapadjust.BitmapAdjustFragmentAdapter;
import cc.welrinex.toolkit.BitmapUtil;
import cc.welrinex.toolkit.ViewUtil;

public class ActivityAdjust extends MoestFragmentActivity {
    Bitmap mBitmapSrc;//原图
    Bitmap mBitmapCheckBorder;//移动边框

    Button mBtnOk;
    ViewPager mViewPager;//调节滑块

    private LinearLayout mViewPagerContainer;
    /**
     * Also used as the pager's offscreen limit, so pages up to two away from the current one stay
     * created.
     */
    public static int TOTAL_COUNT = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust);
        initActionBar();
        initView();
        initBitmap();
        initEvent();


    }

    void initActionBar() {
        View mActionbarAdjust = ViewUtil.initActionBar(this);
        if (mActionbarAdjust != null) {
            TextView mTextTitle = (TextView) mActionbarAdjust.findViewById(R.id.actionbar_titile);
            mTextTitle.setText("脸部调节");
            ImageButton mLeftarrowBtn = (ImageButton) mActionbarAdjust.findViewById(R.id.actionbar_left_arrow);

            mLeftarrowBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    public void initView() {
        mViewPagerContainer = (LinearLayout) findViewById(R.id.pager_layout);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mBtnOk = (Button) findViewById(R.id.buttonOK);
        mViewPager.setAdapter(new BitmapAdjustFragmentAdapter(getSupportFragmentManager(), mApp));
        mViewPager.setOffscreenPageLimit(TOTAL_COUNT);
        // Leaves a 10-pixel gap between neighbouring pages.
        mViewPager.setPageMargin(10);
        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public void initBitmap() {
        // The face bitmap must already be set in the app; a null bitmap throws on the next line.
        mBitmapSrc = mApp.getFaceBitmap();
        // The border matches the source's width and height so it can frame the whole face.
        mBitmapCheckBorder = BitmapUtil.makeCheckBorder(mBitmapSrc.getWidth(), mBitmapSrc.getHeight());
        MoestApp.setCheckBorder(new BitmapDrawable(getResources(), mBitmapCheckBorder));
    }

    public void initEvent() {
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Asks the adapter for the fragment at the pager's current position and reads the
                // adjusted bitmap from it.
                BitmapAdjustFragment fragment = (BitmapAdjustFragment) ((BitmapAdjustFragmentAdapter) mViewPager.getAdapter()).getItem(mViewPager.getCurrentItem());
                Bitmap bitmapTarget = fragment.getBitmap();

                mApp.setFaceBitmap(bitmapTarget);
                Intent it = new Intent(ActivityAdjust.this, ActivityEdit.class);
                Bundle startTypeBundle = new Bundle();
                // The start type is put inside a nested Bundle stored under the same key, so
                // ActivityEdit has to read a Bundle extra before calling getInt.
                startTypeBundle.putInt(MoestApp.ACTIVITYEDIT_START_TYPE, MoestApp.START_TYPE_MENGPAIPAI);
                it.putExtra(MoestApp.ACTIVITYEDIT_START_TYPE, startTypeBundle);
                startActivity(it);
                // Finishing removes this screen, so Back from the edit screen skips it.
                finish();
            }
        });

        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        mViewPagerContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Lets swipes anywhere in the container move the pager, even outside the pager's
                // own bounds; the pager's result tells the container whether it consumed the
                // event.
                return mViewPager.dispatchTouchEvent(event);
            }
        });
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {


        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            if (mViewPagerContainer != null) {
                // Redraws the container at every scroll step so that whatever it draws around the
                // pager keeps up with the swipe.
                mViewPagerContainer.invalidate();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        public void onPageSelected(int position) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
