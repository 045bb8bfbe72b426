/*
 * Splash screen that, after a fixed delay, opens the introduction on first run and the main screen
 * otherwise. The first-run flag is read from the "first_pref" preferences in onCreate, and the
 * delayed runnable clears it before opening the introduction, so later launches go straight to
 * main. onResume schedules the runnable and onPause cancels it.
 */
package cc.welrinex.welrinex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import cc.welrinex.R;
import cc.welrinex.base.MoestActivity;

public class ActivityWelcome  extends MoestActivity { 
    
      //用于判断是否是第一次进入本应用，false表示不是第一次
      boolean isFirstIn = false; 
      /**
       * Delay in milliseconds before leaving the splash.
       */
      static final int WELCOME_DURATION = 2000;
      Handler handler;
      Runnable next;
      @Override
      protected void onCreate(Bundle savedInstanceState) { 
            super.onCreate(savedInstanceState); 
            setContentView(R.layout.activity_welcome); 
      
            //获取SharedPreferences对象
            SharedPreferences sp = this.getSharedPreferences("first_pref", MODE_PRIVATE); 
            //取出数据
            isFirstIn = sp.getBoolean("isFirstIn", true); 
            handler = new Handler(); 
            next = new Runnable() { 
      
                  @Override
                  public void run() { 
                        //判断程序与第几次运行，如果是第一次运行则跳转到引导界面，否则跳转到主界面 
                        if (isFirstIn) { 
                              SharedPreferences sp = getSharedPreferences("first_pref", MODE_PRIVATE); 
                              
                              //存入数据
                              SharedPreferences.Editor editor = sp.edit(); 
                              // Cleared before navigating, so the introduction is shown only once.
                              editor.putBoolean("isFirstIn", false); 
                              editor.commit(); 
                              Intent intent = new Intent(ActivityWelcome.this, ActivityIntroduction.class); 
                              startActivity(intent); 
                              // Finishing removes the splash from the back stack.
                              ActivityWelcome.this.finish(); 
                        } else { 
                              Intent intent = new Intent(ActivityWelcome.this, ActivityMain.class); 
                              startActivity(intent); 
                              ActivityWelcome.this.finish(); 
                        } 
                  } 
            }; 
      } 

      // The delay runs only while the splash is shown: back or leaving the app stops it, and a
      // return starts it again.
      @Override
      protected void onResume() {
            super.onResume();
            handler.postDelayed(next, WELCOME_DURATION);
      }

      @Override
      protected void onPause() {
            // Without this the pending runnable would still fire and open the next screen after
            // the user has left the splash.
            handler.removeCallbacks(next);
            super.onPause();
      }
}
