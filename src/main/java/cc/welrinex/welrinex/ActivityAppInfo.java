package cc.welrinex.welrinex;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.welrinex.R;
import cc.welrinex.base.MoestActivity;
import cc.welrinex.toolkit.ViewUtil;

public class ActivityAppInfo extends MoestActivity {
    /**
     * Number of consecutive quick taps needed to flip verify mode.
     */
    static final int CLICK_COUNT = 100;
    /**
     * Longest allowed gap in milliseconds between two taps in the same run.
     */
    static final int CLICK_INTERVAL = 1000;
    int mClickCount = 0;
    long mLatestClickTime = 0;

    TextView txtQQ;
    TextView txtWeixin;
    TextView txtMail;
    TextView txtWebsite;
    Button btnCopyWeixin;
    Button btnCopyWebsite;
    Button btnCopyQQ;
    Button btnCopyMail;
    ImageButton btnWeixingongzhong;
    ImageButton btnSinaWeibo;
    RelativeLayout layoutWeixin;
    RelativeLayout layoutQQ;
    RelativeLayout layoutWebsite;
    RelativeLayout layoutMail;

    /**
     * The order matters: indices 0 to 3 fill the four text views and back the rows and copy
     * buttons, while indices 4 and 5 are copied only by the two image buttons in the switch below.
     */
    String[] info = {"designer_wx","10000001","www.studio.example","contact@studio.example","studio_official","studio_weibo"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_info);

        initActionBar();
        initView();
        getData();
    }

    void initActionBar(){
        View actionBarView = ViewUtil.initActionBar(this);
        if(actionBarView !=null){
            TextView title =(TextView)actionBarView.findViewById(R.id.actionbar_titile);
            title.setText("关于我们");
            ImageButton btnBack =(ImageButton) actionBarView.findViewById(R.id.actionbar_left_arrow);

            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    void initView(){
        TextView txtCopyright1 = (TextView)findViewById(R.id.txt_copyright1);
        TextView txtCopyright2 = (TextView)findViewById(R.id.txt_copyright2);
        TextView txtCopyright3 = (TextView)findViewById(R.id.txt_copyright3);

        txtCopyright1.setText(getResources().getString(R.string.copyright1));
        txtCopyright2.setText(getResources().getString(R.string.copyright2));
        txtCopyright3.setText(getResources().getString(R.string.copyright3));

        layoutWeixin = (RelativeLayout) findViewById(R.id.relative_designer_weixin);
        layoutQQ = (RelativeLayout) findViewById(R.id.relative_designer_qq);
        layoutWebsite = (RelativeLayout) findViewById(R.id.relative_designer_website);
        layoutMail = (RelativeLayout) findViewById(R.id.relative_designer_mail);
        btnCopyWeixin = (Button)findViewById(R.id.btnCopyWeixin);
        btnCopyQQ = (Button)findViewById(R.id.btnCopyQQ);
        btnCopyWebsite = (Button)findViewById(R.id.btnCopyWebsite);
        btnCopyMail = (Button)findViewById(R.id.btnCopyMail);
        btnWeixingongzhong = (ImageButton)findViewById(R.id.btnCopyWeixingongzhong);
        btnSinaWeibo = (ImageButton)findViewById(R.id.btnCopySinaWeibo);
        txtWeixin = (TextView)findViewById(R.id.textWeixin);
        txtQQ = (TextView)findViewById(R.id.textQQ);
        txtWebsite = (TextView)findViewById(R.id.textSinaweibo);
        txtMail = (TextView)findViewById(R.id.textMail);

        txtWeixin.setText(info[0]);
        txtQQ.setText(info[1]);
        txtWebsite.setText(info[2]);
        txtMail.setText(info[3]);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // Each row shares a case with its copy button, so both copy the same entry.
                 switch (view.getId()) {
                     case R.id.relative_designer_weixin:
                     case R.id.btnCopyWeixin:
                         ViewUtil.setClipData(ActivityAppInfo.this,info[0]);
                         break;
                     case R.id.relative_designer_qq:
                     case R.id.btnCopyQQ:
                         ViewUtil.setClipData(ActivityAppInfo.this,info[1]);
                         break;
                     case R.id.relative_designer_website:
                     case R.id.btnCopyWebsite:
                         ViewUtil.setClipData(ActivityAppInfo.this,info[2]);
                         break;
                     case R.id.relative_designer_mail:
                     case R.id.btnCopyMail:
                         ViewUtil.setClipData(ActivityAppInfo.this,info[3]);
                         break;
                     case R.id.btnCopyWeixingongzhong:
                         ViewUtil.setClipData(ActivityAppInfo.this,info[4]);
                         break;
                     case R.id.btnCopySinaWeibo:
                         ViewUtil.setClipData(ActivityAppInfo.this,info[5]);
                         break;
                 }

                 // Every view that gets this listener has a case above, so the success toast
                 // always follows a copy.
                 Toast.makeText(ActivityAppInfo.this,R.string.msg_copy_success, Toast.LENGTH_SHORT).show();
            }
        };

        btnCopyWeixin.setOnClickListener(listener);
        btnCopyQQ.setOnClickListener(listener);
        btnCopyWebsite.setOnClickListener(listener);
        btnCopyMail.setOnClickListener(listener);
        btnWeixingongzhong.setOnClickListener(listener);
        btnSinaWeibo.setOnClickListener(listener);

        layoutWeixin.setOnClickListener(listener);
        layoutQQ.setOnClickListener(listener);
        layoutWebsite.setOnClickListener(listener);
        layoutMail.setOnClickListener(listener);

        // Rapid repeated clicks on the copyright line toggle verify mode
        txtCopyright1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long clickTime = System.currentTimeMillis();
                // A tap with no run in progress starts a new run with a count of 1.
                if (mClickCount == 0) {
                    mLatestClickTime = clickTime;
                    mClickCount++;
                } else if (clickTime - mLatestClickTime < ActivityAppInfo.CLICK_INTERVAL) {
                    // The timestamp moves forward on every counted tap, so the gap is measured
                    // between consecutive taps, not from the first tap.
                    mLatestClickTime = clickTime;
                    mClickCount++;

                    // For example, 100 taps each under 1000 ms apart: the first sets the count to
                    // 1, the 99th tap after it reaches 100, the count resets and the mode flips.
                    if (mClickCount >= ActivityAppInfo.CLICK_COUNT) {
                        mClickCount = 0;
                        // Any value other than 1 counts as off and is switched to 1.
                        if (MoestApp.getVerifyMode() == 1) {
                            MoestApp.setVerifyMode(0);
                            Toast.makeText(ActivityAppInfo.this, R.string.msg_verify_mode_close, Toast.LENGTH_SHORT).show();
                        } else {
                            MoestApp.setVerifyMode(1);
                            Toast.makeText(ActivityAppInfo.this, R.string.msg_verify_mode_open, Toast.LENGTH_SHORT).show();
                        }

                    }
                } else {
                    // A tap that comes too late only ends the run and is not counted itself; the
                    // next tap starts a fresh run.
                    mClickCount = 0;
                }
            }
        });
    }


    void getData(){

    }
}
