/*
 * Lets the user write a post of up to 300 characters, attach one to three images from the camera
 * or gallery, and upload them in one multipart POST. Images arrive through onActivityResult and
 * are shrunk in place by scal. Each one is shown in the first free slot A, B or C and stored at
 * the matching index of files, while slotAFilled to slotCFilled record which slots are taken. On
 * send, onClick checks the text and the slot flags and stores the fields in formFields, and
 * sendShaiDan reads them back to build the request. Network results and text changes reach the
 * screen as Message codes 0, 1 and 2 through handler.
 */
package com.vellezo.happytao.views.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.vellezo.happytao.R;
import com.vellezo.happytao.library.camera.CameraHunter;
import com.vellezo.happytao.library.camera.GalleryHunter;
import com.vellezo.happytao.library.camera.HunterPicDialog;
import com.vellezo.happytao.utils.StringUtils;
import com.vellezo.happytao.utils.net.NetWork_Status_Listener;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so one onClick switch serves the exit, add, delete and send
 * buttons registered in initView.
 */
public class WoDeShaiDanActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Starts the camera or gallery and hands back the chosen file in onActivityResult; both
     * helpers are built in initView before any click can use them.
     */
    private CameraHunter mCameraHunter;
    private GalleryHunter mGalleryHunter;
    /**
     * Upload URL read from the launching Intent's "create_showbill" extra, or null if the extra is
     * absent; sendShaiDan posts to it.
     */
    private String create_showbill = null;
    private EditText feed_edit = null;
    private TextView word_limit = null;
    private ImageView imgs_a = null;
    private ImageView imgs_b = null;
    private ImageView imgs_c = null;
    /**
     * Images to upload; each entry is the file after scal.
     */
    private ArrayList<File> files;
    /**
     * Text fields for the post, written by the send branch of onClick just before sendShaiDan
     * reads them; each send overwrites the same keys.
     */
    private Map<String, String> formFields;
    /**
     * 1 when slot A holds an image and 0 when it is free. The three flags pick the slot for the
     * next image, and their sum tells whether any image is attached.
     */
    private int slotAFilled = 0;
    private int slotBFilled = 0;
    private int slotCFilled = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wodeshaidan_show);

        create_showbill = getIntent().getStringExtra("create_showbill");
        // initView must run after setContentView, because it looks up views from this layout.
        initView();
    }

    private void initView() {
        mCameraHunter = new CameraHunter(this);
        mGalleryHunter = new GalleryHunter(this);
        TextView textView = (TextView) findViewById(R.id.tv_head_title);
        textView.setText("晒单");
        LinearLayout exit = (LinearLayout) findViewById(R.id.iv_head_exit);

        exit.setVisibility(View.VISIBLE);
        exit.setOnClickListener(this);
        TextView exit_t = (TextView) findViewById(R.id.exit);
        Drawable drawable = getResources().getDrawable(R.mipmap.exit);
        assert drawable != null;
        // setCompoundDrawables draws with the bounds already set on the drawable, so this 40 by 60
        // pixel box is what makes the icon appear.
        drawable.setBounds(0, 0, 40, 60);
        exit_t.setCompoundDrawables(drawable, null, null, null);
        exit_t.setText("中奖记录");
        feed_edit = (EditText) findViewById(R.id.feed_edit);

        // This 300 cap matches the 300 in afterTextChanged, so the remaining count shown stays
        // between 0 and 300.
        feed_edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(300)});
        feed_edit.addTextChangedListener(mTextWatcher);
        word_limit = (TextView) findViewById(R.id.word_limit);
        findViewById(R.id.addbtn).setOnClickListener(this);
        findViewById(R.id.delete_a).setOnClickListener(this);
        findViewById(R.id.delete_b).setOnClickListener(this);
        findViewById(R.id.delete_c).setOnClickListener(this);
        findViewById(R.id.sendbtn).setOnClickListener(this);
        imgs_a = (ImageView) findViewById(R.id.imgs_a);
        imgs_b = (ImageView) findViewById(R.id.imgs_b);
        imgs_c = (ImageView) findViewById(R.id.imgs_c);
        // One entry per slot, A to C; an empty slot holds null.
        files = new ArrayList<>(Arrays.asList(new File[3]));
        formFields = new HashMap<>();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (files != null) {
            files.clear();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head_exit:
                this.finish();
                this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                break;
            // Deleting a slot clears its preview, frees its flag and shows the add button again.
            // It also deletes the slot's file from disk: set returns the entry it replaced, and
            // that is the file deleted.
            case R.id.delete_a:
                imgs_a.setImageBitmap(null);
                findViewById(R.id.frame_a).setVisibility(View.GONE);
                slotAFilled = 0;
                findViewById(R.id.addbtn).setVisibility(View.VISIBLE);
                files.set(0, null).delete();
                break;
            case R.id.delete_b:
                imgs_b.setImageBitmap(null);
                findViewById(R.id.frame_b).setVisibility(View.GONE);
                findViewById(R.id.addbtn).setVisibility(View.VISIBLE);
                slotBFilled = 0;
                files.set(1, null).delete();
                break;
            case R.id.delete_c:
                imgs_c.setImageBitmap(null);
                findViewById(R.id.frame_c).setVisibility(View.GONE);
                findViewById(R.id.addbtn).setVisibility(View.VISIBLE);
                slotCFilled = 0;
                files.set(2, null).delete();
                break;
            case R.id.addbtn:
                // The keyboard is closed first so the picture dialog opens without it on screen.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(feed_edit.getWindowToken(), 0); //强制隐藏键盘
                showHVDialog();
                break;
            case R.id.sendbtn:
                String shaidan_text = feed_edit.getText().toString();

                // The post needs at least one character and at least one image. The network is
                // checked only after the fields are stored in formFields.
                if (shaidan_text.length() >= 1) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(feed_edit.getWindowToken(), 0); //强制隐藏键盘
                    // For example, one image in slot B gives 0 + 1 + 0 = 1, which is enough to
                    // send.
                    if (slotAFilled + slotBFilled + slotCFilled > 0) {
                        formFields.put("content", shaidan_text);
                        formFields.put("device", Main.DEVICE);
                        formFields.put("platform", "0");
                        formFields.put("os", Main.OS);
                        formFields.put("ver", Main.VER);
                        // Every value in formFields is a String, so the time is turned into one here.
                        formFields.put("time", "" + Main.TIME);
                        // 当前网络状态
                        boolean network_status_bool = NetWork_Status_Listener.isNetworkAvailable(WoDeShaiDanActivity.this);
                        if (network_status_bool) {
                            sendShaiDan();
                        } else {
                            Toast.makeText(WoDeShaiDanActivity.this, "请链接网络", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast toast = Toast.makeText(WoDeShaiDanActivity.this, "请选择或者拍摄一张奖品图片！", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 160);
                        toast.show();
                    }
                } else {
                    Toast toast = Toast.makeText(WoDeShaiDanActivity.this, "亲！随便说点什么吧！", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 160);
                    toast.show();
                }
                break;
        }
    }

    /**
     * Builds a multipart request from files and formFields and posts it to create_showbill. The
     * outcome comes back to handler as a Message: code 0 on success, or 1 with a text. A fresh
     * client is made for each send, and the persistent cookie store lets it carry cookies kept
     * from earlier sessions.
     */
    private void sendShaiDan() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Each image goes under its slot's own key, images0 to images2, so none replaces another.
        for (File file : files) {
            try {
                if (file != null) {
                    params.put("images" + files.indexOf(file), file, "image/jpeg");
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // These values come from formFields, so the send branch of onClick must fill it before
        // this method runs.
        params.put("content", formFields.get("content"));
        params.put("device", formFields.get("device"));
        params.put("platform", formFields.get("platform"));
        params.put("os", formFields.get("os"));
        params.put("ver", formFields.get("ver"));
        params.put("time", formFields.get("time"));
        // 指定使用持久性cookie
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        client.setCookieStore(cookieStore);
        client.post(create_showbill, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // Only a 200 response body is parsed. A body that is not JSON is logged and told
                // as a failure.
                if (statusCode == 200) {
                    String json = new String(bytes);
                    try {
                        JSONObject object = new JSONObject(json);
                        // optInt gives 0 when code is missing, so a body without a code counts as
                        // success.
                        switch (object.optInt("code")) {
                            case 0: {
                                Message message = new Message();
                                message.what = 0;
                                handler.sendMessage(message);
                            }
                            break;
                            default: {
                                Message message = new Message();
                                message.what = 1;
                                // The server's msg text becomes the toast shown by handler.
                                message.obj = object.optString("msg");
                                handler.sendMessage(message);
                            }
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Reusing onFailure gives a JSON parse error the same fixed failure toast
                        // as a failed request.
                        onFailure(statusCode, headers, bytes, e);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                Message message = new Message();
                message.what = 1;
                message.obj = "晒单失败，请稍后再试！";
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Routes results to the screen by what. 0 closes the screen after a successful post, 1 shows
     * msg.obj as a toast, and 2 updates the remaining-character line from arg1. Because it is
     * created with no Looper argument, it is bound to the thread that constructs the activity.
     */
    private Handler handler = new Handler() {
        public void dispatchMessage(Message msg) {
            // dispatchMessage is overridden instead of handleMessage; super runs first, then the
            // switch below.
            super.dispatchMessage(msg);
            String s;
            switch (msg.what) {
                case 0://晒单成功
                    // Notifies receivers registered for this action, with data "0", and then
                    // closes the screen with the same zoom animation as the exit button.
                    Intent intent = new Intent("jason.broadcast.action.zj");
                    intent.putExtra("data", "0");
                    sendBroadcast(intent);// 发送消息;
                    finish();
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                    Toast toast = Toast.makeText(WoDeShaiDanActivity.this, "晒单成功", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 160);
                    toast.show();
                    break;
                case 1://返回信息提示框
                    Toast toast1 = Toast.makeText(WoDeShaiDanActivity.this, (String) msg.obj, Toast.LENGTH_SHORT);
                    toast1.setGravity(Gravity.CENTER, 0, 160);
                    toast1.show();
                    break;
                case 2://底部输入状态
                    // Joins three coloured HTML pieces. For example, 180 remaining gives "还能输入",
                    // then 180 in blue, then "个字".
                    s = StringUtils.makeHtmlStr("还能输入", "#616161") + StringUtils.makeHtmlStr(msg.arg1 + "", "#2575AC") + StringUtils.makeHtmlStr("个字", "#616161");
                    word_limit.setText(Html.fromHtml(s));
                    break;
            }
        }
    };
    // 监听文字变化
    private TextWatcher mTextWatcher = new TextWatcher() {
        // Holds the latest text from onTextChanged, which afterTextChanged then measures for the
        // same edit.
        private CharSequence temp;

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            temp = s;
        }

        public void afterTextChanged(Editable s) {
            //EditText计数
            int remaining = 300 - (temp.length());
            Message msg = new Message();
            msg.what = 2;
            msg.arg1 = remaining;
            handler.sendMessage(msg);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Page and session tracking start here and end in onPause, so each visible period is
        // counted once.
        MobclickAgent.onPageStart("用户晒单");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("用户晒单");
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Finishing here applies the zoom animation; super still runs afterwards, and its result
        // is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the picture source dialog. Either choice starts the matching helper, whose result
     * comes back through onActivityResult.
     */
    private void showHVDialog() {
        HunterPicDialog dialog = new HunterPicDialog();
        dialog.setOnChooseCameraListener(new HunterPicDialog.OnChooseCameraListener() {
            @Override
            public void chooseCamera() {
                mCameraHunter.openCamera();
            }
        });
        dialog.setOnChooseGalleryListener(new HunterPicDialog.OnChooseGalleryListener() {
            @Override
            public void chooseGallery() {
                mGalleryHunter.openGallery();
            }
        });
        dialog.show(getSupportFragmentManager(), HunterPicDialog.TAG);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to both the camera and the gallery handling, camera first.
        handleCameraResult(requestCode, resultCode);
        handleGalleryResult(requestCode, resultCode, data);
    }

    /**
     * On success the image is scaled and placed in the first free slot, in order A, B, C; only
     * filling C hides the add button. If all three slots are taken, the image is ignored without
     * scaling. Failure and cancel change nothing.
     */
    private void handleGalleryResult(final int requestCode, final int resultCode, final Intent data) {
        // handle gallery result
        mGalleryHunter.handleActivityResult(requestCode, resultCode, data, new GalleryHunter.Callback() {
            @Override
            public void onCaptureSucceed(File imageFile) {
                if (slotAFilled == 0) {
                    findViewById(R.id.frame_a).setVisibility(View.VISIBLE);
                    slotAFilled = 1;
                    // scal writes the shrunk image back to the same path, and Glide reads that
                    // path for the preview.
                    files.set(0, scal(imageFile));
                    Glide.with(WoDeShaiDanActivity.this)
                            .load(imageFile)
                            .centerCrop()
                            .into(imgs_a);
                } else if (slotBFilled == 0) {
                    findViewById(R.id.frame_b).setVisibility(View.VISIBLE);
                    slotBFilled = 1;
                    files.set(1, scal(imageFile));
                    Glide.with(WoDeShaiDanActivity.this)
                            .load(imageFile)
                            .centerCrop()
                            .into(imgs_b);
                } else if (slotCFilled == 0) {
                    findViewById(R.id.frame_c).setVisibility(View.VISIBLE);
                    slotCFilled = 1;
                    findViewById(R.id.addbtn).setVisibility(View.GONE);
                    files.set(2, scal(imageFile));
                    Glide.with(WoDeShaiDanActivity.this)
                            .load(imageFile)
                            .centerCrop()
                            .into(imgs_c);
                }
            }

            @Override
            public void onCapturePhotoFailed(Exception e) {

            }

            @Override
            public void onCanceled() {
            }

        });
    }

    /**
     * Fills slots exactly as handleGalleryResult does, but for camera images; cancel and failure
     * leave the slots unchanged.
     */
    private void handleCameraResult(final int requestCode, final int resultCode) {
        // handle camera result
        mCameraHunter.handleActivityResult(requestCode, resultCode, new CameraHunter.Callback() {
            @Override
            public void onCanceled(File imageFile) {

            }

            @Override
            public void onCaptureSucceed(File imageFile) {
                if (slotAFilled == 0) {
                    findViewById(R.id.frame_a).setVisibility(View.VISIBLE);
                    slotAFilled = 1;
                    files.set(0, scal(imageFile));
                    Glide.with(WoDeShaiDanActivity.this)
                            .load(imageFile)
                            .centerCrop()
                            .into(imgs_a);
                } else if (slotBFilled == 0) {
                    findViewById(R.id.frame_b).setVisibility(View.VISIBLE);
                    slotBFilled = 1;
                    files.set(1, scal(imageFile));
                    Glide.with(WoDeShaiDanActivity.this)
                            .load(imageFile)
                            .centerCrop()
                            .into(imgs_b);
                } else if (slotCFilled == 0) {
                    findViewById(R.id.frame_c).setVisibility(View.VISIBLE);
                    slotCFilled = 1;
                    findViewById(R.id.addbtn).setVisibility(View.GONE);
                    files.set(2, scal(imageFile));
                    Glide.with(WoDeShaiDanActivity.this)
                            .load(imageFile)
                            .centerCrop()
                            .into(imgs_c);
                }
            }

            @Override
            public void onCapturePhotoFailed(Exception e) {

            }
        });
    }

    // 压缩图片
    public static File scal(File outputFile) {

        // Files under 200 * 1024 = 204800 bytes are returned untouched. Larger ones are first
        // measured with inJustDecodeBounds, then decoded with a sample size taken from the size
        // ratio and written back as JPEG at quality 50.
        long fileSize = outputFile.length();
        final long fileMaxSize = 200 * 1024;
        if (fileSize >= fileMaxSize) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(outputFile.getAbsolutePath(), options);
            int height = options.outHeight;
            int width = options.outWidth;
            // For example, 800 KB against 200 KB gives a ratio of 4 and a scale of 2, so
            // inSampleSize is (int) 2.5 = 2 and the bitmap decodes at half width and half height.
            double scale = Math.sqrt((float) fileSize / fileMaxSize);
            options.outHeight = (int) (height / scale);
            options.outWidth = (int) (width / scale);
            options.inSampleSize = (int) (scale + 0.5);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(outputFile.getAbsolutePath(), options);
            // The output path is the input path, so the original file is overwritten. A file the
            // decoder cannot read is left as it is.
            outputFile = new File(outputFile.getAbsolutePath());
            if (bitmap != null) {
                try {
                    FileOutputStream fos = new FileOutputStream(outputFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return outputFile;
    }
}
