/*
 * Runs a feedback form: a text of up to 300 characters and up to three images from camera or
 * gallery, sent together as one multipart POST. Each captured image goes into the first free slot
 * (A, B, C). The slot is marked by its hasImage flag, its file entry and the visibility of its
 * frame, and these three must stay in step when slots are filled or deleted. Before the images are
 * shown or uploaded, scal shrinks any file of 200 KB or more in place. Pressing send stages the
 * form fields and calls sendFeedback, whose reply goes to the handler as message codes that show a
 * toast or close the screen.
 */
package com.vellezo.happytao.views.activity;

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
import com.vellezo.happytao.R;
import com.vellezo.happytao.library.camera.CameraHunter;
import com.vellezo.happytao.library.camera.GalleryHunter;
import com.vellezo.happytao.library.camera.HunterPicDialog;
import com.vellezo.happytao.utils.StringUtils;
import com.vellezo.happytao.utils.net.NetWork_Status_Listener;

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

public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = FeedbackActivity.class.getSimpleName();
    private EditText feed_edit = null;
    private TextView word_limit = null;
    private ImageView imgs_a = null;
    private ImageView imgs_b = null;
    private ImageView imgs_c = null;
    /**
     * 0 means the slot is empty, 1 means it is filled. The capture callbacks read these flags to
     * choose the next slot.
     */
    private int hasImageA = 0;
    private int hasImageB = 0;
    private int hasImageC = 0;
    private ArrayList<File> files;
    private Map<String, String> formFields;

    private CameraHunter mCameraHunter;
    private GalleryHunter mGalleryHunter;

    /**
     * Message codes: 0 is a successful send, so toast then close; 1 and 3 show the server's msg
     * text; 2 redraws the character counter from arg1.
     */
    private Handler handler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);

            switch (msg.what){
                case 0:
                    Toast toast = Toast.makeText(FeedbackActivity.this, "提交成功" ,Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0 ,160);
                    toast.show();

                    finish();
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);

                    break;
                case 1:
                    Toast toast1 = Toast.makeText(FeedbackActivity.this, (String)msg.obj ,Toast.LENGTH_SHORT);
                    toast1.setGravity(Gravity.CENTER, 0 ,160);
                    toast1.show();

                    break;
                case 2:
                    // Builds HTML with the remaining count in blue between two grey fixed
                    // fragments, then renders it with Html.fromHtml.
                    String str = StringUtils.makeHtmlStr("还能输入", "#616161")
                            + StringUtils.makeHtmlStr(msg.arg1 + "", "#2575AC")
                            + StringUtils.makeHtmlStr("个字", "#616161");
                    word_limit.setText(Html.fromHtml(str));
                    break;
                case 3:
                    Toast toast2 = Toast.makeText(FeedbackActivity.this, (String)msg.obj ,Toast.LENGTH_SHORT);
                    toast2.setGravity(Gravity.CENTER, 0 ,160);
                    toast2.show();
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.feedback);

        initUi ();
    }

    private void initUi () {
        mCameraHunter = new CameraHunter(this);
        mGalleryHunter = new GalleryHunter(this);

        feed_edit = (EditText) findViewById(R.id.feed_edit);

        // Input is capped at 300 characters, so the counter worked out in afterTextChanged never
        // goes below 0.
        feed_edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(300)});//300个字

        feed_edit.addTextChangedListener(mTextWatcher);

        word_limit = (TextView) findViewById(R.id.word_limit);

        findViewById(R.id.addbtn).setOnClickListener(this);
        findViewById(R.id.delete_a).setOnClickListener(this);
        findViewById(R.id.delete_b).setOnClickListener(this);
        findViewById(R.id.delete_c).setOnClickListener(this);

        findViewById(R.id.sendbtn).setOnClickListener(this);


        imgs_a = (ImageView)findViewById(R.id.imgs_a);
        imgs_b = (ImageView)findViewById(R.id.imgs_b);
        imgs_c = (ImageView)findViewById(R.id.imgs_c);

        // One entry per slot, A to C; an empty slot holds null.
        files = new ArrayList<File>(Arrays.asList(new File[3]));
        formFields = new HashMap<String, String>();

        // 初始化头部
        TextView title = (TextView) findViewById(R.id.tv_head_title);
        title.setText("意见反馈");

        LinearLayout exit = (LinearLayout) findViewById(R.id.iv_head_exit);
        exit.setVisibility(View.VISIBLE);
        exit.setOnClickListener(this);

        TextView exit_t = (TextView)findViewById(R.id.exit);
        Drawable drawable = getResources().getDrawable(R.mipmap.exit);
        assert drawable != null;
        drawable.setBounds(0, 0, 40, 60);//左、上边距为 0，宽 40，高 60
        // 只放左边
        exit_t.setCompoundDrawables(drawable, null, null, null);
        exit_t.setText("我的");
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // onTextChanged always runs before afterTextChanged, so temp is set by the time it is
            // read.
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // For example, 120 characters typed gives 300 - 120 = 180 remaining.
            int number = 300 - temp.length();

            Message message = new Message();
            message.what = 2;
            message.arg1 = number;
            handler.sendMessage(message);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head_exit:
                finish();
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                break;
            // Slot A is files index 0, B index 1 and C index 2. Freeing a slot deletes its file,
            // empties its entry and brings the add button back.
            case R.id.delete_a:
                imgs_a.setImageBitmap(null);
                findViewById(R.id.frame_a).setVisibility(View.GONE);
                hasImageA = 0;

                findViewById(R.id.addbtn).setVisibility(View.VISIBLE);

                files.set(0, null).delete();
                break;
            case R.id.delete_b:
                imgs_b.setImageBitmap(null);
                findViewById(R.id.frame_b).setVisibility(View.GONE);

                findViewById(R.id.addbtn).setVisibility(View.VISIBLE);

                hasImageB = 0;

                files.set(1, null).delete();
                break;
            case R.id.delete_c:
                imgs_c.setImageBitmap(null);
                findViewById(R.id.frame_c).setVisibility(View.GONE);
                findViewById(R.id.addbtn).setVisibility(View.VISIBLE);

                hasImageC = 0;

                files.set(2, null).delete();
                break;
            case R.id.addbtn:

                // The soft keyboard is hidden before the picture source dialog opens.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(feed_edit.getWindowToken(), 0);
                showHVDialog();
                break;
            case R.id.sendbtn:

                boolean network_status_bool = NetWork_Status_Listener.isNetworkAvailable(this);
                if (network_status_bool){
                    String text = feed_edit.getText().toString().trim();
                    // An empty or whitespace-only text is sent as a fixed placeholder sentence
                    // instead.
                    if (text.length() <= 0){
                        text = "这个人很懒，什么都没写";
                    }
                    // Fields are staged in formFields and read back by sendFeedback. Without a network
                    // nothing is staged or sent.
                    formFields.put("content", text);
                    formFields.put("device", Main.DEVICE);
                    formFields.put("platform", "0");
                    formFields.put("os", Main.OS);
                    formFields.put("ver", Main.VER);
                    formFields.put("time", Main.TIME + "");

                    sendFeedback();
                } else {
                    Toast.makeText(this, "无法连接网络", Toast.LENGTH_LONG).show();
                }

                break;
            default :
                break;
        }
    }

    /**
     * The dialog only hands off to the camera or gallery hunter. The picked image comes back later
     * through onActivityResult.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both hunters get every result, the camera first and then the gallery. Each one decides
        // through its handleActivityResult whether to act.
        handleCameraResult(requestCode, resultCode);
        handleGalleryResult(requestCode, resultCode, data);
    }

    private void handleGalleryResult(int requestCode, int resultCode, Intent data) {
        mGalleryHunter.handleActivityResult(requestCode, resultCode, data, new GalleryHunter.Callback() {
            @Override
            public void onCaptureSucceed(File imageFile) {

                // The first free slot is taken in the order A, B, C. For example, with A filled
                // and B deleted, the next image goes to B. When all three flags are 1, the image
                // is ignored.
                if (hasImageA == 0){

                    findViewById(R.id.frame_a).setVisibility(View.VISIBLE);
                    hasImageA = 1;

                    // scal may overwrite imageFile at the same path before Glide loads it, so the
                    // preview shows the compressed image.
                    files.set(0, FeedbackActivity.scal(imageFile));
                    Glide.with(FeedbackActivity.this)
                            .load(imageFile)
                            .centerCrop()
                            .into(imgs_a);
                } else if (hasImageB == 0){

                    findViewById(R.id.frame_b).setVisibility(View.VISIBLE);
                    hasImageB = 1;

                    files.set(1, FeedbackActivity.scal(imageFile));
                    Glide.with(FeedbackActivity.this)
                            .load(imageFile)
                            .centerCrop()
                            .into(imgs_b);
                } else if (hasImageC == 0){

                    findViewById(R.id.frame_c).setVisibility(View.VISIBLE);
                    hasImageC = 1;

                    // The add button is hidden only when slot C is filled. Deleting any slot shows
                    // it again.
                    findViewById(R.id.addbtn).setVisibility(View.GONE);

                    files.set(2, FeedbackActivity.scal(imageFile));
                    Glide.with(FeedbackActivity.this)
                            .load(imageFile)
                            .centerCrop()
                            .into(imgs_c);

                }

            }

            // Failures and cancels do nothing, so no slot changes and nothing is shown.
            @Override
            public void onCapturePhotoFailed(Exception e) {
            }

            @Override
            public void onCanceled() {

            }
        });
    }

    private void handleCameraResult(int requestCode, int resultCode) {
        mCameraHunter.handleActivityResult(requestCode, resultCode, new CameraHunter.Callback() {
            @Override
            public void onCaptureSucceed(File imageFile) {

                // The same slot choice as in the gallery callback. Changing the slot logic in one
                // of them means changing it in the other too.
                if (hasImageA == 0){

                    findViewById(R.id.frame_a).setVisibility(View.VISIBLE);
                    hasImageA = 1;

                    files.set(0, FeedbackActivity.scal(imageFile));
                    Glide.with(FeedbackActivity.this)
                            .load(imageFile)
                            .centerCrop()
                            .into(imgs_a);
                } else if (hasImageB == 0){

                    findViewById(R.id.frame_b).setVisibility(View.VISIBLE);
                    hasImageB = 1;

                    files.set(1, FeedbackActivity.scal(imageFile));
                    Glide.with(FeedbackActivity.this)
                            .load(imageFile)
                            .centerCrop()
                            .into(imgs_b);
                } else if (hasImageC == 0){

                    findViewById(R.id.frame_c).setVisibility(View.VISIBLE);
                    hasImageC = 1;

                    findViewById(R.id.addbtn).setVisibility(View.GONE);

                    files.set(2, FeedbackActivity.scal(imageFile));
                    Glide.with(FeedbackActivity.this)
                            .load(imageFile)
                            .centerCrop()
                            .into(imgs_c);

                }
            }

            @Override
            public void onCanceled(File imageFile) {

            }

            @Override
            public void onCapturePhotoFailed(Exception e) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only the list is emptied. Image files on disk are not deleted here.
        if (files != null){
            files.clear();
        }
    }

    /**
     * Posts the staged form fields and the slot images as multipart params. It reads formFields,
     * so the send button must fill them first.
     */
    private void sendFeedback() {
        String url = "https://api.app.example/feedback";

        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();

        // Each image is put under its slot's own key, images0 to images2, so none replaces another.
        // An empty slot is skipped, and a file that cannot be found is printed and skipped.
        for (File file : files) {
            try {
                if (file != null) {
                    params.put("images" + files.indexOf(file), file);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        // A key that was never staged gives null from the map.
        params.put("content", formFields.get("content"));
        params.put("device", formFields.get("device"));
        params.put("platform", formFields.get("platform"));
        params.put("os", formFields.get("os"));
        params.put("ver", formFields.get("ver"));
        params.put("time", formFields.get("time"));

        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        client.setCookieStore(cookieStore);

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] bytes) {

                // A non-200 status or a body that does not parse posts nothing, and the screen
                // stays open.
                if (statusCode == 200) {
                    String json = new String(bytes);
                    JSONObject object = null;
                    try {
                        object = new JSONObject(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (object == null) {
                        return;
                    }
                    // Code 0 closes the screen through the handler. Codes 1 and 3 show msg, and
                    // any other code is ignored.
                    switch (object.optInt("code")) {
                        case 0:
                            handler.sendEmptyMessage(0);
                            break;

                        case 1:

                            Message message = new Message();
                            message.what = 1;
                            message.obj = object.optString("msg");
                            handler.sendMessage(message);
                            break;

                        case 3:
                            Message message1 = new Message();
                            message1.what = 3;
                            message1.obj = object.optString("msg");
                            handler.sendMessage(message1);
                            break;
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] bytes, Throwable throwable) {
            }
        });
    }

    /**
     * Shrinks an image file of 200 KB or more by downsampling and re-encoding it as JPEG at the
     * same path. Smaller files come back unchanged.
     */
    public static File scal(File outputFile) {

        long fileSize = outputFile.length();

        // 200 * 1024 = 204800 bytes.
        final long fileMaxSize = 200 * 1024;

        if (fileSize >= fileMaxSize) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the image size, without loading the pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(outputFile.getAbsolutePath(), options);

            int height = options.outHeight;

            int width = options.outWidth;

            // The side scale is the square root of the size ratio, so the pixel area shrinks in
            // line with the bytes. For example, 614400 bytes gives a ratio of 3 and a scale of
            // about 1.73.
            double scale = Math.sqrt((float) fileSize / fileMaxSize);

            options.outHeight = (int) (height / scale);

            options.outWidth = (int) (width / scale);

            // Rounds the scale to the nearest whole number: 1.73 + 0.5 = 2.23 gives 2, so the
            // width and height are halved. A scale below 1.5 gives 1, which means no downsampling.
            options.inSampleSize = (int) (scale + 0.5);

            options.inJustDecodeBounds = false;

            Bitmap bitmap = BitmapFactory.decodeFile(outputFile.getAbsolutePath(), options);

            // Same path as the input, so the original file is overwritten. A file the decoder
            // cannot read is left as it is.
            outputFile = new File(outputFile.getAbsolutePath());

            if (bitmap != null) {
                try {
                    FileOutputStream fos = new FileOutputStream(outputFile);
                    // Re-encodes as JPEG at quality 50 whatever the original format was.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        // Returns the same path for both small and shrunk files, which is why the caller can still
        // load the original File object.
        return outputFile;
    }

}
