/*
 * Stand-in for the Umeng feedback SDK's feedback screen, opened by FeedbackAgent: one text field,
 * a send button and the list of the messages already sent. Sending keeps the message in this
 * stand-in's SharedPreferences ("umeng_fb") and lists it; empty text is not sent. Views are built in
 * code, since the stand-in has no resources of its own.
 */
package com.umeng.fb;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

public class FeedbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences store = getSharedPreferences("umeng_fb", MODE_PRIVATE);
        final ArrayAdapter<String> sent = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        for (int i = 0; i < store.getInt("count", 0); i++) {
            sent.add(store.getString("msg" + i, ""));
        }
        final EditText text = new EditText(this);
        text.setId(android.R.id.edit);
        text.setHint("请输入您的意见");
        Button send = new Button(this);
        send.setId(android.R.id.button1);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = text.getText().toString().trim();
                if (message.length() == 0) {
                    return;
                }
                int n = store.getInt("count", 0);
                store.edit().putString("msg" + n, message).putInt("count", n + 1).apply();
                sent.add(message);
                text.setText("");
            }
        });
        LinearLayout row = new LinearLayout(this);
        row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(send);
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        list.setAdapter(sent);
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.addView(row);
        screen.addView(list);
        setContentView(screen);
    }
}
