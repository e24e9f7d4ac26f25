/*
 * Shows the user profile (id, phone, nickname, avatar) from MainUser's static fields and lets the
 * user change the avatar and the nickname. Tapping the avatar opens a camera or gallery dialog. A
 * returned picture is previewed, shrunk by scal, appended to files and uploaded; handler toasts
 * the reply and rebroadcasts the server's text as the new avatar URL. Tapping the nickname opens
 * UpdateUserName, whose result returns through broadcastReceiver, registered in init and
 * unregistered in onDestroy. The receiver and the network callbacks update views only by sending
 * messages to handler.
 */
package com.vellezo.happytao.views.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellezo.happytao.R;
import com.vellezo.happytao.library.camera.CameraHunter;
import com.vellezo.happytao.library.camera.GalleryHunter;
import com.vellezo.happytao.library.camera.HunterPicDialog;
import com.vellezo.happytao.utils.net.NetWork_Status_Listener;
import com.vellezo.happytao.views.commons.KeyGuardApplication;
import com.vellezo.happytao.views.fragmet.MainUser;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料
 */

public class UserObject extends AppCompatActivity implements View.OnClickListener {
    /**
     * Action shared with UpdateUserName, which sends its nickname result under it.
     */
    public static final String action = "jason.broadcast.userobjiect";
    private static final String TAG = UserObject.class.getSimpleName();

    private CameraHunter mCameraHunter;
    private GalleryHunter mGalleryHunter;
    private ImageView iv_item_center = null;
    private TextView nic = null;
    /**
     * Current nickname: taken from MainUser at start, replaced by handler case 1, and passed to
     * UpdateUserName as its hint.
     */
    private String username = null;
    /**
     * Scaled pictures picked in this activity; one is added per successful pick and the list is
     * emptied only in onDestroy, so each upload walks every file picked so far.
     */
    private ArrayList<File> files;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userobject);
        init();
    }

    private void init() {
        mCameraHunter = new CameraHunter(this);
        mGalleryHunter = new GalleryHunter(this);
        IntentFilter intentFilter = new IntentFilter(UserObject.action);
        // Registering in init ties the receiver to this activity's life; onDestroy unregisters it.
        registerReceiver(broadcastReceiver, intentFilter);
        files = new ArrayList<>();
        iv_item_center = ((ImageView) findViewById(R.id.iv_item_center));
        TextView user_id = ((TextView) findViewById(R.id.user_id));
        TextView phone_number = ((TextView) findViewById(R.id.phone_number));
        nic = ((TextView) findViewById(R.id.nic));
        user_id.setText(String.valueOf(MainUser.UID));
        phone_number.setText(MainUser.name);
        username = MainUser.nickname;
        nic.setText(username);
        findViewById(R.id.user_img).setOnClickListener(this);
        findViewById(R.id.iv_head_exit).setOnClickListener(this);
        findViewById(R.id.nick).setOnClickListener(this);
        String imgurl = MainUser.img_url;
        // A null or empty URL leaves whatever image the layout already shows.
        if(imgurl!=null&&!imgurl.equals("")){
            ImageLoader.getInstance().displayImage(imgurl, iv_item_center,  KeyGuardApplication.OPTIONS_USER);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head_exit:
                UserObject.this.finish();
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                break;
            case R.id.user_img:
                // Any exception from building or showing the dialog is printed and swallowed, so a
                // tap can end with no dialog and no message to the user.
                try {
                    showHVDialog();
                } catch (NullPointerException e) {
                    System.out.println("空参数");
                } catch (RuntimeException e) {
                    System.out.println("运行异常");
                } catch (Exception e) {
                    System.out.println("未知异常");
                }
                break;
            case R.id.nick:
                // The new nickname comes back by broadcast rather than as an activity result, so
                // startActivity is enough here.
                Intent intent = new Intent();
                intent.putExtra("name", username);
                intent.setClass(UserObject.this, UpdateUserName.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }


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
        // Both handlers receive every result; whether the camera or the gallery reacts is left to
        // the hunter objects and the request code.
        handleCameraResult(requestCode, resultCode);
        handleGalleryResult(requestCode, resultCode, data);
    }
    private void handleGalleryResult(int requestCode, int resultCode, Intent data) {
        mGalleryHunter.handleActivityResult(requestCode, resultCode, data, new GalleryHunter.Callback() {
            @Override
            public void onCaptureSucceed(File imageFile) {
                Glide.with(UserObject.this)
                        .load(imageFile)
                        .centerCrop()
                        .into(iv_item_center);
                // scal may rewrite this same path with a smaller JPEG, and that path is what gets
                // queued for upload.
                files.add(scal(imageFile));
                // With no network the file still stays in the list, so it is sent along with the
                // next upload.
                boolean network_status_bool = NetWork_Status_Listener.isNetworkAvailable(UserObject.this);
                if (network_status_bool) {
                    uploadHeadImage();
                } else {
                    Toast.makeText(UserObject.this, "请连接网络", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCanceled() {
            }

            @Override
            public void onCapturePhotoFailed(Exception error) {
            }
        });
    }

    private void handleCameraResult(int requestCode, int resultCode) {
        mCameraHunter.handleActivityResult(requestCode, resultCode, new CameraHunter.Callback() {
            @Override
            public void onCaptureSucceed(File imageFile) {
                Glide.with(UserObject.this)
                        .load(imageFile)
                        .centerCrop()
                        .into(iv_item_center);
                // Same preview, scale, queue and upload steps as the gallery path.
                files.add(scal(imageFile));
                boolean network_status_bool = NetWork_Status_Listener.isNetworkAvailable(UserObject.this);
                if (network_status_bool) {
                    uploadHeadImage();
                } else {
                    Toast.makeText(UserObject.this, "请连接网络", Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onCanceled(File imageFile) {

            }

            @Override
            public void onCapturePhotoFailed(Exception error) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (files != null) {
            files.clear();
        }
        // Nulling after unregistering makes a repeated call skip unregisterReceiver.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }

    }

    /**
     * Runs on the main thread after the default dispatch: what 0 shows an avatar from a URL, 1
     * stores and shows a new nickname, 2 reports a finished upload, 3 toasts the given text.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 0:
                    ImageLoader.getInstance().displayImage((String) msg.obj, iv_item_center,  KeyGuardApplication.OPTIONS_USER);
                    break;
                case 1:
                    username = (String) msg.obj;
                    nic.setText(username);
                    break;
                case 2:
                    Toast toast = Toast.makeText(UserObject.this, "修改成功", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 160);
                    toast.show();
                    // On success the server's "msg" text is treated as the new avatar URL and sent
                    // with data "201" under a different action than the one this class listens to,
                    // so this activity does not receive it.
                    String url = (String) msg.obj;
                    Intent i = new Intent("jason.broadcast.action");
                    i.putExtra("data", "201");
                    i.putExtra("url", url);
                    sendBroadcast(i);
                    break;
                case 3:
                    String str = (String) msg.obj;
                    Toast t = Toast.makeText(UserObject.this, str, Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.CENTER, 0, 160);
                    t.show();
                    break;
            }
        }
    };
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing or non-numeric "data" extra throws here, before the switch; "201" from
            // UpdateUserName becomes 201.
            int data = Integer.valueOf(intent.getExtras().getString("data"));
            switch (data) {
                // 200 carries an avatar URL and leads to handler case 0.
                case 200:
                    String url;
                    try {
                        url = intent.getExtras().getString("url");
                        Message message = new Message();
                        message.what = 0;
                        message.obj = url;
                        handler.sendMessage(message);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 201:
                    String name = intent.getExtras().getString("name");
                    Message message = new Message();
                    message.what = 1;
                    message.obj = name;
                    handler.sendMessage(message);
                    break;
            }
        }
    };
    /**
     * 头像相册
     */
    private void uploadHeadImage() {
        String url = "http://api.shop.example/setHeadImage";
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
        client.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();

        // Each file in the list is put under the one "image" field as JPEG; a file that can no
        // longer be opened is skipped with a printed trace.
        for (File file : files) {
            try {
                params.put("image", file, "image/jpeg");

            } catch (FileNotFoundException e) {

                e.printStackTrace();
            }
        }

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Non-200 statuses are ignored and no toast is shown.
                if (statusCode == 200) {
                    try {
                        String json = new String(responseBody);
                        JSONObject jsonObject = new JSONObject(json);
                        // Code 0 goes to handler case 2 with "msg" as the URL, code 1 to case 3
                        // with "msg" as error text; other codes and bad JSON show nothing.
                        switch (jsonObject.optInt("code")) {
                            case 0:
                                Message message = new Message();
                                message.what = 2;
                                message.obj = jsonObject.optString("msg");
                                handler.sendMessage(message);
                                break;
                            case 1:
                                message = new Message();
                                message.what = 3;
                                message.obj = jsonObject.optString("msg");
                                handler.sendMessage(message);
                                break;
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                // A failed request shows the generic failure text through case 3.
                Message message = new Message();
                message.what = 3;
                message.obj = "修改失败";
                handler.sendMessage(message);
            }
        });
    }
    /**
     * Files of 200 KB (204800 bytes) or more are decoded at a lower sample size and rewritten as
     * JPEG at quality 50 in place; the same path is returned either way.
     */
    public static File scal(File fileSrc) {
        File sizeFile = fileSrc;
        long size = sizeFile.length();
        // Files under 200 KB are returned untouched.
        if (200 * 1024 <= size) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the dimensions, without loading pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileSrc.getAbsolutePath(), options);
            int height = options.outHeight;
            int width = options.outWidth;
            // Pixel count grows with both sides, so the square root of how many times the file
            // exceeds 200 KB gives a per-side factor: 819200 bytes gives sqrt(4) = 2 and
            // inSampleSize (int)(2 + 0.5) = 2, while 307200 bytes gives about 1.22, rounding to 1
            // and no subsampling.
            double reference = Math.sqrt(size / (200 * 1024F));
            options.outHeight = (int) (height / reference);
            options.outWidth = (int) (width / reference);
            options.inSampleSize = (int) (reference + 0.5);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(fileSrc.getAbsolutePath(), options);
            // Same path as the source, so the original picture is overwritten by the compressed
            // copy.
            sizeFile = new File(fileSrc.getAbsolutePath());
            try {
                FileOutputStream fos = new FileOutputStream(sizeFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sizeFile;
    }
}
