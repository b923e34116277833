/*
 * Shows a bare screen built in code, with two centred buttons for QQ and 微信; tapping one starts
 * Tsdk login with that button's login type and closes the screen.
 */
package com.a.b.c.a;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 选择QQ或微信登录
 */
public class ChooseLoginTypeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.addView(button("QQ", Tsdk.LOGIN_TYPE_QQ));
        root.addView(button("微信", Tsdk.LOGIN_TYPE_WX));
        setContentView(root);
    }

    private Button button(String text, final int loginType) {
        Button b = new Button(this);
        b.setText(text);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tsdk.getInstance().login(loginType);
                // The chooser closes right after Tsdk.login returns, so it does not stay on the
                // back stack once a type is picked.
                finish();
            }
        });
        return b;
    }
}
