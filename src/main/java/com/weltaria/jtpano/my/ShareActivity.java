/*
 * Shows a share screen for an image file. onCreate reads the path, a name and an sn value from the
 * launching intent. It decodes the image at reduced size into the preview and prefills the share
 * text from the name. It also gives four slip switches the same three images. The Handler sets
 * those switches' states from message codes, and it runs on the thread that created the activity.
 */
package com.weltaria.jtpano.my;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.weltaria.jtpano.R;
import com.weltaria.jtpano.view.MySlipSwitch;

/**
 * 分享页面
 */
public class ShareActivity extends Activity {

    private Button left, right;
    private ImageView image;
    private EditText sharetext;

    private MySlipSwitch btn1, btn2, btn3, btn4;

    private String url, name, sn;

    /**
     * Codes come in pairs per switch: 1 and 2 turn btn1 off and on, 3 and 4 do the same for btn2,
     * 5 and 6 for btn3, and 7 and 8 for btn4. Any other code falls through the switch with no
     * effect. Each case calls invalidate so the switch redraws in its new state.
     */
    private Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1:
                btn1.setSwitchState(false);
                btn1.invalidate();
                break;
            case 2:
                btn1.setSwitchState(true);
                btn1.invalidate();
                break;

            case 3:
                btn2.setSwitchState(false);
                btn2.invalidate();
                break;

            case 4:
                btn2.setSwitchState(true);
                btn2.invalidate();
                break;

            case 5:
                btn3.setSwitchState(false);
                btn3.invalidate();
                break;

            case 6:
                btn3.setSwitchState(true);
                btn3.invalidate();
                break;

            case 7:
                btn4.setSwitchState(false);
                btn4.invalidate();
                break;

            case 8:
                btn4.setSwitchState(true);
                btn4.invalidate();
                break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        left = (Button) findViewById(R.id.left);
        right = (Button) findViewById(R.id.right);
        image = (ImageView) findViewById(R.id.shareimg);
        sharetext = (EditText) findViewById(R.id.sharetext);

        // 分享控制
        btn1 = (MySlipSwitch) findViewById(R.id.slipswitch1);
        btn2 = (MySlipSwitch) findViewById(R.id.slipswitch2);
        btn3 = (MySlipSwitch) findViewById(R.id.slipswitch3);
        btn4 = (MySlipSwitch) findViewById(R.id.slipswitch4);

        btn1.setImageResource(R.drawable.share_btn, R.drawable.share_btn,
                R.drawable.share_btn_sel);
        btn2.setImageResource(R.drawable.share_btn, R.drawable.share_btn,
                R.drawable.share_btn_sel);
        btn3.setImageResource(R.drawable.share_btn, R.drawable.share_btn,
                R.drawable.share_btn_sel);
        btn4.setImageResource(R.drawable.share_btn, R.drawable.share_btn,
                R.drawable.share_btn_sel);

        // getStringExtra returns null for an absent extra. Only name is null-checked here; url
        // goes straight to decodeFile.
        url = getIntent().getStringExtra("url");
        name = getIntent().getStringExtra("name");
        sn = getIntent().getStringExtra("sn");

        BitmapFactory.Options op = new BitmapFactory.Options();
        // A sample size of 2 keeps every second pixel in each direction. A 2000x1000 photo
        // therefore decodes as 1000x500, a quarter of the pixels.
        op.inSampleSize = 2;
        // decodeFile returns null when the file cannot be decoded, and setImageBitmap(null) then
        // leaves the preview empty.
        Bitmap bitmap = BitmapFactory.decodeFile(url, op);
        image.setImageBitmap(bitmap);

        // Without a name, the text field keeps whatever the layout gives it.
        if (name != null) {
            sharetext.setText(getString(R.string.play_sharetext) + name);
        }
    }
}
