/*
 * Stand-in for the 7moor customer-service SDK (com.m7.imkfsdk), a source module of the original
 * that is not available. The chat service is not rebuilt here: this screen shows who would be
 * connected (the "nickName" and "uid" extras it was given) and that the chat is not available.
 */
package com.m7.imkfsdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MyCustomerServiceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String nick = getIntent().getStringExtra("nickName");
        String uid = getIntent().getStringExtra("uid");

        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setText("在线客服");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        root.addView(title);

        TextView nickView = new TextView(this);
        nickView.setText("昵称：" + (nick == null ? "" : nick));
        root.addView(nickView);

        TextView uidView = new TextView(this);
        uidView.setText("用户ID：" + (uid == null ? "" : uid));
        root.addView(uidView);

        TextView note = new TextView(this);
        note.setText("客服会话服务暂不可用");
        note.setPadding(0, pad, 0, pad);
        root.addView(note);

        Button back = new Button(this);
        back.setText("返回");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(back);

        setContentView(root);
    }
}
