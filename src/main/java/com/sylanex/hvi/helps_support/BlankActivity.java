/*
 * Opens the Zoho live chat window and makes its conversation visible, finishing itself at once so
 * no screen of its own appears.
 */
package com.sylanex.hvi.helps_support;

import android.os.Bundle;

import com.sylanex.hvi.util.BaseActivity;
import com.zoho.livechat.android.ZohoLiveChat;

public class BlankActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() only schedules the close, so the two chat calls below still run in this
        // onCreate.
        this.finish();
        ZohoLiveChat.Chat.show();
        ZohoLiveChat.Conversation.setVisibility(true);


    }

}
