// Stand-in for the account SDK's login screen: a plain form; signing in with a user name starts
// a local session (BDAccountManager), leaving it cancels.
package com.baidu.sapi2.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.baidu.sapi2.BDAccountManager;

public class LoginActivity extends Activity {
    private boolean signedIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("登录");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText name = new EditText(this);
        name.setHint("用户名");
        name.setSingleLine();
        Button login = new Button(this);
        login.setText("登录");
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = name.getText().toString().trim();
                if (!TextUtils.isEmpty(userName)) {
                    signedIn = true;
                    BDAccountManager.getInstance().finishLogin(userName);
                    finish();
                }
            }
        });
        layout.addView(name);
        layout.addView(login);
        setContentView(layout);
    }

    @Override
    protected void onDestroy() {
        if (!signedIn) {
            BDAccountManager.getInstance().finishLogin(null);
        }
        super.onDestroy();
    }
}
