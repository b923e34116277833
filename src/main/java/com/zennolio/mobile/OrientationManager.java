/*
 * Maps an orientation name to the activity's requested screen orientation. A null or empty name
 * gives portrait, the five known names give their matching ActivityInfo constant, and any other
 * name leaves the current setting untouched.
 */
package com.zennolio.mobile;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;

/**
 * 屏幕方向控制
 */

public class OrientationManager {

    /**
     *  设置屏幕方向，参数为空时默认竖屏
     */
    public void setOrientation(Activity activity, String orientation){

        if (TextUtils.isEmpty(orientation)){
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            // Lowercasing makes matching case-insensitive, so "SensorLandscape" selects
            // SCREEN_ORIENTATION_SENSOR_LANDSCAPE; a value such as "reverse" matches no branch and
            // no call is made.
            orientation = orientation.toLowerCase();
            if(orientation.equals("sensor")){
                // 传感器自动旋转
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }else if(orientation.equals("landscape")){
                // 横屏
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }else if(orientation.equals("portrait")){
                // 竖屏
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }else if(orientation.equals("sensorportrait")){
                //传感器竖屏
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }else if(orientation.equals("sensorlandscape")){
                //传感器横屏
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }


    }

}
