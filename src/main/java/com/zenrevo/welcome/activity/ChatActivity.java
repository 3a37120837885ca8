/*
 * Shows a chat screen that starts with six sample messages and lets the user append their own.
 * initData alternates the samples between the left and right sides, and sendMessage adds typed
 * text as a right-side message stamped with the current time. Both methods use messageList, and
 * initData relies on the ListView that initViews2 finds.
 */
package com.zenrevo.welcome.activity;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrevo.welcome.R;
import com.zenrevo.welcome.activity.base.Base2Activity;
import com.zenrevo.welcome.adapter.ChatMsgAdapter;
import com.zenrevo.welcome.sdk.bean.ChatMsgEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 聊天Activity
 */
public class ChatActivity extends Base2Activity implements View.OnClickListener {
    // 标题栏
    private ImageView backButton;
    // 输入框控件
    private EditText inputEdit;
    // 发送按钮
    private Button sendButton;
    // 消息列表ListView
    private ListView messageListView;
    // 消息列表适配器
    private ChatMsgAdapter chatAdapter;
    // 消息列表
    private List<ChatMsgEntity> messageList = new ArrayList<ChatMsgEntity>();


    // 示例数据:消息文本
    private String[] sampleMessages = { "有人就有恩怨有人就有恩怨有人就有恩怨有人就有恩怨",
            "有恩怨就有江湖", "人就是江湖", "你怎么退出？ ", "生命中充满了巧合", "两条平行线也会有相交的一天。" };
    // 示例数据:消息时间
    private String[] sampleTimes = { "2012-10-31 18:00", "2012-10-31 18:10",
            "2012-10-31 18:11", "2012-10-31 18:20", "2012-10-31 18:30",
            "2012-10-31 18:35" };
	@Override
	protected int getLayoutId() {
		return R.layout.activity_main;
	}

	/**
	 * initViews2 must find messageListView and inputEdit before initData attaches the adapter or
	 * sendMessage reads the input.
	 */
	@Override
	protected void initViews() {
		// 初始化控件
        initViews2();
		// 初始化标题栏
		initTitleBar();
	}
	public ChatActivity() {
		new Handler();
	}
	@Override
	protected void initData() {
	      // 生成消息列表数据
        for (int i = 0; i < 6; i++) {
            ChatMsgEntity entity = new ChatMsgEntity();
            entity.setDate(sampleTimes[i]);
            // Even indices go on the left (msgType true) and odd ones on the right: i=0 is left,
            // i=1 is right, and so on.
            if (i % 2 == 0) {
                // 消息在左边
                entity.setName("白富美");
                entity.setMsgType(true);
            } else {
                // 消息在右边
                entity.setName("高富帅");
                entity.setMsgType(false);
            }
            entity.setText(sampleMessages[i]);
            messageList.add(entity);
        }
        // 设置ListView的适配器
        chatAdapter = new ChatMsgAdapter(this, messageList);
        messageListView.setAdapter(chatAdapter);
	}

	@Override
	protected void initListeners() {
		// backButton is assigned in initTitleBar, which initViews calls, so it is not null here.
		backButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Only the back image is handled; clicks from any other view fall through to the default
		// case and do nothing.
		int id = v.getId();
		switch (id) {
		case R.id.topbar_left_image:
			this.finish();
			break;

		default:
			break;
		}
	}
	   /**
     * 获取系统当前时间
     *
     * @return String 类型 年-月-日 时:分
     */
    private String currentTimestamp() {
        // Calendar.MONTH counts from zero, hence the +1. No field is zero-padded, so 9 hours and 5
        // minutes gives "9:5".
        Calendar c = Calendar.getInstance();
        String year = String.valueOf(c.get(Calendar.YEAR));// 获取年份
        String month = String.valueOf(c.get(Calendar.MONTH) + 1);// 获取月份
        String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));// 获取日
        String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));// 小时
        String mins = String.valueOf(c.get(Calendar.MINUTE));// 分钟

        StringBuffer sbBuffer = new StringBuffer();
        sbBuffer.append(year + "-" + month + "-" + day + " " + hour + ":"
                + mins);
        return sbBuffer.toString();
    }

    /**
     * 初始化标题栏控件
     */
    private void initTitleBar() {
        TextView title = (TextView) findViewById(R.id.topbar_text);
        backButton = (ImageView) findViewById(R.id.topbar_left_image);
        backButton.setImageResource(R.drawable.back);
    }

    /**
     * 发送消息
     */
    private void sendMessage() {
        String contString = inputEdit.getText().toString();
        // Only an empty input is ignored; text made only of spaces is still sent.
        if (contString.length() > 0) {
            ChatMsgEntity entity = new ChatMsgEntity();
            entity.setDate(currentTimestamp());
            entity.setName("高富帅");
            // false places the message on the right, the same side as the odd-indexed sample
            // messages.
            entity.setMsgType(false);
            entity.setText(contString);

            messageList.add(entity);
            // 通知ListView时去新项的插入
            chatAdapter.notifyDataSetChanged();

            // 清空编辑框数据
            inputEdit.setText("");
            // 发送消息后将显示消息列表的ListView定位到最后一行
            messageListView.setSelection(messageListView.getCount() - 1);

        }
    }
    /**
     * 初始化控件
     */
    protected void initViews2() {
        // 聊天消息列表
        messageListView = (ListView) findViewById(R.id.msg_listView);
        // 发送按钮
        sendButton = (Button) findViewById(R.id.chat_send_button);
        // The send button's listener is attached here rather than in initListeners, together with
        // the view lookup.
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        RelativeLayout layout=(RelativeLayout)findViewById(R.id.chat_bottom);
        // 消息输入框
        inputEdit = (EditText) findViewById(R.id.chat_input_edit);

    }
	

}
