/*
 * Runs the app's home screen: a bottom bar of three tabs, where the left and right tabs swap two
 * fragments in the content frame and the centre tab fades in a mask holding two launch buttons and
 * a close button. onCreate and onNewIntent both run init, which finds the views, sets tab images
 * and texts, wires the click listeners, selects the left tab, sizes the bar from the screen height
 * and registers a screen on/off listener. The back key first hides a visible mask; otherwise it
 * needs two presses within two seconds to quit, using a static flag that ExitHandler clears. The
 * mask is hidden again in onStop after one of its buttons has started another activity.
 */
package cc.welrinex.welrinex;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.welrinex.R;
import cc.welrinex.base.MoestFragmentActivity;
import cc.welrinex.toolkit.AnimUtil;
import cc.welrinex.toolkit.BitmapUtil;
import cc.welrinex.toolkit.FileUtil;
import cc.welrinex.toolkit.ScreenObserver;
import cc.welrinex.toolkit.ViewUtil;
import cc.welrinex.toolkit.WelrinexFont;

import java.io.IOException;

import org.json.JSONObject;

public class ActivityMain extends MoestFragmentActivity {
    /**
     * Id that init passes to show, so the left tab is selected again after every init, including
     * one run by a new intent.
     */
    public static int LEFT_TAB_ID = R.id.left_tab;
    LinearLayout mLeftTab, mCenterTab, mRightTab;
    ImageView mLeftImage, mCenterImage, mRightImage;
    TextView mLeftText, mRightText;
    /**
     * Receives the delayed message posted by exit and clears isExit when it arrives.
     */
    Handler mHandler = new ExitHandler();
    /**
     * Set when a mask button starts another activity; onStop reads it and clears it.
     */
    boolean needCloseMask;
    // ---------------------------------------------主frament
    Fragment mCurrentFrag, mFragMain, mFragSetting;
    FrameLayout mContent;
    // ---------------------------------------------弹出view
    LinearLayout mMaskTools;
    ImageButton mBtnTietu, mBtnPaipai, mBtnClose;
    // ---------------------------------------------退出
    private static boolean isExit = false;
    private ScreenObserver mScreenObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.i("home", "ActivityMain->onCreate");
        init();
    }

    /**
     * 完成相关的初始化(view,事件)
     */
    void init() {
        // getViews must run first, because initViews, setOnclickListener, show and setViewSize all
        // use the fields it fills; show also needs the fragments that initViews creates.
        getViews();
        initViews();
        setOnclickListener();
        show(LEFT_TAB_ID);

        setViewSize();

        // a new intent runs init again: the one observer lets go of its earlier receiver
        if (mScreenObserver == null)
            mScreenObserver = new ScreenObserver(this);
        // Both callbacks only log, so screen state changes do nothing else here.
        mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                Log.i("downlaod", "onScreenOn");
            }

            @Override
            public void onScreenOff() {
                Log.i("downlaod", "onScreenOff");
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls return it and not the launching one.
        setIntent(intent);
        init();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // The back key never reaches super here, so leaving the screen is decided only by the mask
        // check and exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mMaskTools.getVisibility() == View.VISIBLE) {
                mMaskTools.setVisibility(View.INVISIBLE);
            } else {
                exit();

            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 退出
     */
    private void exit() {
        // Trace: the first press sets the flag, shows a toast and posts message 0 for 2000 ms
        // later. A second press before then finishes and calls System.exit(0). A press after the
        // handler has cleared the flag starts the cycle again.
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.app_exit), Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            finish();
            System.exit(0);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the mask only when a mask button caused this stop, so on return the user sees the
        // tabs without the mask.
        if (needCloseMask) {
            mMaskTools.setVisibility(View.INVISIBLE);
            needCloseMask = false;
        }
    }

    /**
     * 选择与展示对应的tab
     */
    public void show(int viewId) {
        // Left and right switch the fragment and swap the selected image and text colour. Centre
        // only shows the mask and leaves the current fragment and tab styling alone. Any other id
        // does nothing.
        switch (viewId) {
            case R.id.left_tab:
                switchFragment(mFragMain);
                mLeftImage.setImageResource(R.drawable.tab_left_selected);
                mRightImage.setImageResource(R.drawable.tab_right_unselected);
                setFont(mLeftText, true);
                setFont(mRightText, false);

                break;
            case R.id.center_tab:
                AnimUtil.AlphaAnimShow(mMaskTools, 200);
                mMaskTools.setVisibility(View.VISIBLE);

                break;
            case R.id.right_tab:
                switchFragment(mFragSetting);
                mLeftImage.setImageResource(R.drawable.tab_left_unselected);
                mRightImage.setImageResource(R.drawable.tab_right_selected);
                setFont(mLeftText, false);
                setFont(mRightText, true);
                break;
            default:
                break;
        }
    }

    /**
     * 获取控件
     */
    void getViews() {
        mLeftTab = (LinearLayout) findViewById(R.id.left_tab);
        mCenterTab = (LinearLayout) findViewById(R.id.center_tab);
        mRightTab = (LinearLayout) findViewById(R.id.right_tab);

        mLeftImage = (ImageView) findViewById(R.id.left_tab_image);
        mCenterImage = (ImageView) findViewById(R.id.center_tab_image);
        mRightImage = (ImageView) findViewById(R.id.right_tab_image);

        mLeftText = (TextView) findViewById(R.id.left_tab_text);
        mRightText = (TextView) findViewById(R.id.right_tab_text);

        mContent = (FrameLayout) findViewById(R.id.content);
        mMaskTools = (LinearLayout) findViewById(R.id.tools_mask);
        mBtnTietu = (ImageButton) findViewById(R.id.imageButtonTietu);
        mBtnPaipai = (ImageButton) findViewById(R.id.imageButtonMengPaipai);
        mBtnClose = (ImageButton) findViewById(R.id.btnClose);
    }

    /**
     * 设置点击事件
     */
    void setOnclickListener() {
        // One listener serves all three tabs and passes the tapped view's id to show, so the tab
        // layout ids must match the case labels there.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(v.getId());
            }
        };
        mLeftTab.setOnClickListener(onClickListener);
        mCenterTab.setOnClickListener(onClickListener);
        mRightTab.setOnClickListener(onClickListener);
        View.OnClickListener onClickTools = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();

                switch (v.getId()) {
                    case R.id.imageButtonTietu:
                        intent.setClass(ActivityMain.this, ActivityEdit.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt(MoestApp.ACTIVITYEDIT_START_TYPE, MoestApp.START_TYPE_MENGTIETU);
                        // The whole Bundle is stored as one extra under ACTIVITYEDIT_START_TYPE,
                        // so the receiver must read a Bundle extra and then the int inside it
                        // under the same key.
                        intent.putExtra(MoestApp.ACTIVITYEDIT_START_TYPE, bundle);
                        startActivity(intent);
                        needCloseMask = true;
                        break;
                    case R.id.imageButtonMengPaipai:
                        intent.setClass(ActivityMain.this, ActivityImageCameraSelector.class);
                        Bundle b1 = new Bundle();
                        try {
                            // If getCanonicalPath throws, the stack trace is printed and the
                            // activity still starts, with no KEY_PATH entry.
                            b1.putString(FragmentSetting.KEY_PATH, FileUtil.getAlbumExtPublicPicDir().getCanonicalPath());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        intent.putExtras(b1);
                        startActivity(intent);
                        needCloseMask = true;
                        break;
                    case R.id.btnClose:
                        mMaskTools.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        };
        // 拦截遮罩上的点击
        mMaskTools.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mBtnTietu.setOnClickListener(onClickTools);
        mBtnPaipai.setOnClickListener(onClickTools);
        mBtnClose.setOnClickListener(onClickTools);
    }


    /**
     * 显示一个圆形的img（draw）到对应的button (btnID)中
     */
    void showCircleImgBtn(int btnID, int drawableID, int stroke_w, int color_id) {
        // The drawable is scaled to the button's measured size and then made circular with the
        // given stroke width and colour id; the cast fails with ClassCastException unless
        // drawableID resolves to a BitmapDrawable.
        ImageButton bt = (ImageButton) findViewById(btnID);
        Point p1 = ViewUtil.getMeasureSize(bt, 0, 0);
        BitmapDrawable d = (BitmapDrawable) getResources().getDrawable(drawableID);
        Bitmap bmp = BitmapUtil.drawableToBitmap(d);
        bmp = BitmapUtil.zoomBitmap(bmp, p1.x, p1.y);
        bmp = BitmapUtil.createCircleImage(bmp, stroke_w, color_id);
        bt.setImageBitmap(bmp);
    }

    /**
     * 切换frag
     */
    void switchFragment(Fragment target) {
        // Does nothing when the target is already current. Otherwise it hides the current fragment
        // and adds the target to R.id.content on first use, or shows it later, so both fragments
        // stay added and only their visibility changes.
        if (mCurrentFrag != target) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            if (mCurrentFrag != null) {
                ft.hide(mCurrentFrag);
            }
            if (!target.isAdded()) {   // 先判断是否被add过
                ft.add(R.id.content, target).commit();
            } else {
                ft.show(target).commit();
            }
            mCurrentFrag = target;
        }
    }


    /**
     * Builds JSON with "mac" and "device_id", where device_id falls back from the telephony id to
     * the MAC and then to ANDROID_ID whenever the previous value is empty. Any exception along the
     * way is printed and null is returned.
     */
    public static String getDeviceInfo(Context context) {
        try {
            JSONObject json = new JSONObject();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = tm.getDeviceId();
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            String mac = wifi.getConnectionInfo().getMacAddress();
            json.put("mac", mac);

            if (TextUtils.isEmpty(device_id)) {
                device_id = mac;
            }

            if (TextUtils.isEmpty(device_id)) {
                device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }

            json.put("device_id", device_id);

            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onResume() {
        // -----------恢复竖屏------------
        Log.i("downlaod", "Main:onResume");
        // Forces portrait before super.onResume, so returning from an activity in another
        // orientation puts this screen back upright.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onResume();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        Log.i("downlaod", "Main:onDestroy");
        // mScreenObserver is always set by init during onCreate, so it is non-null here.
        mScreenObserver.stopScreenStateUpdate();
    }

    /**
     * view尺寸设置
     */
    void setViewSize() {
        int sHeight = mApp.getDefaultScreenHeight();
        // Multiplying before dividing keeps integer precision: a screen height of 1280 gives 42 px
        // and 1920 gives 42*1920/1280 = 63 px.
        int img_height = 42 * sHeight / 1280;
        //左右icon
        setViewHeight(R.id.left_tab_image, img_height);
        setViewHeight(R.id.right_tab_image, img_height);
        //调整倍数后的底排
        View tab = findViewById(R.id.tabs);
        // The bar is measured after its icons are resized, and that measured height is then
        // written back as a fixed height.
        Point p1 = ViewUtil.getMeasureSize(tab, 0, 0);
        setViewHeight(R.id.tabs, p1.y);
        //中icon
        setViewSize(R.id.center_tab_image, (int) (p1.y * 1.2));

    }

    void setViewHeight(int id, int height) {
        View tab = findViewById(id);
        ViewGroup.LayoutParams layoutParams = tab.getLayoutParams();
        // Only the height changes; calling setLayoutParams applies the change and requests a new
        // layout.
        layoutParams.height = height;
        tab.setLayoutParams(layoutParams);
    }

    void setViewSize(int id, int size) {
        View tab = findViewById(id);
        ViewGroup.LayoutParams lp = tab.getLayoutParams();
        lp.width = size;
        lp.height = size;
        tab.setLayoutParams(lp);
    }

    /**
     * view控件样式、背景图、默认文字初始化
     */
    void initViews() {

        // Both fragments are created on the first init only (a new intent runs init again and
        // keeps them); neither is added until switchFragment first shows it.
        if (mFragMain == null) {
            mFragMain = new FragmentMainNavLayout();
            mFragSetting = new FragmentSetting();
        }

        // Resets every tab to the left-selected look on each init, matching the show(LEFT_TAB_ID)
        // call that follows.
        mLeftImage.setImageResource(R.drawable.tab_left_selected);
        mLeftText.setText("推荐");
        mCenterImage.setImageResource(R.drawable.tab_center);
        mRightImage.setImageResource(R.drawable.tab_right_unselected);
        mRightText.setText("我的");
    }

    void setFont(TextView tv, boolean isSelected) {
        // Both branches set the same typeface, so only the text colour marks the selected tab.
        if (isSelected) {
            tv.setTypeface(WelrinexFont.fontTypefaces[WelrinexFont.Roboto_l]);
            tv.setTextColor(getResources().getColor(R.color.skyblue));
        } else {
            tv.setTypeface(WelrinexFont.fontTypefaces[WelrinexFont.Roboto_l]);
            tv.setTextColor(getResources().getColor(R.color.color_text_normal));
        }


    }

    /**
     * Static, so it holds no reference to the activity; any message it receives clears isExit.
     */
    static class ExitHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    }
}
