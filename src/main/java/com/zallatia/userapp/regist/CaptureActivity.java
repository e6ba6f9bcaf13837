/*
 * Drives the device-number step of registration. onCreate fixes the photo path and opens the
 * camera, onActivityResult decodes the saved photo, and showResultDialog offers retake or confirm
 * through onClick. verifyDevSimNum sends the number, and the answer comes back through onResponse
 * or onErrorResponse. mPhotoName, mSimId and mRegistBean are shared across these callbacks, and
 * every retake loops back to cameraPhoto with the same file.
 */
package com.zallatia.userapp.regist;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.base.library.log.Logger;
import com.base.library.utils.HandlerImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.zallatia.userapp.MyApplication;
import com.zallatia.userapp.R;
import com.zallatia.userapp.base.BaseActivity;
import com.zallatia.userapp.bean.RegistBean;
import com.zallatia.userapp.common.Constant;
import com.zallatia.userapp.common.Variable;
import com.zallatia.userapp.utils.ClientUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** 注册扫描设备二维码页面 */
public class CaptureActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Reads the bike device's QR code from a camera picture, shows the number, checks it with the
     * server, then puts it in the bean and opens RegistCarBandActivity. The camera opens at once;
     * leaving it without a picture leaves this step.
     */
    private static final int PHOTO_CAPTURE = 17;

    private LinearLayout mBack2HomeLayout;
    private TextView mTitleTv;
    private AlertDialog mResultDialog;

    /**
     * Arrives as the "mRegistBean" intent extra and is passed on under the same key.
     */
    private RegistBean mRegistBean;
    /** 保存在本地的照片 */
    private String mPhotoName;
    /** 识别出的设备号 */
    private String mSimId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regist_header_layout);
        MyApplication.getRegistInstance().addRegistActivity(this);
        // initData runs before cameraPhoto, which needs mPhotoName, and initViews runs before
        // setListener, which needs mBack2HomeLayout.
        initData();
        initViews();
        setListener();
        cameraPhoto();
    }

    @Override
    public void initData() {
        mRegistBean = (RegistBean) getIntent().getSerializableExtra("mRegistBean");
        // Named once per screen, to the second, so each retake overwrites the same file.
        mPhotoName = Variable.FILE_PATH + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())
                + ".jpg";
    }

    @Override
    protected void initViews() {
        mBack2HomeLayout = (LinearLayout) findViewById(R.id.regist_back_layout);
        mTitleTv = (TextView) findViewById(R.id.regist_title);
        mTitleTv.setText(R.string.scanning_area);
    }

    @Override
    protected void setListener() {
        mBack2HomeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Also receives the result dialog's two buttons, which showResultDialog wires to this
        // activity.
        switch (view.getId()) {
            case R.id.regist_back_layout:
                MyApplication.getRegistInstance().exitRegist();
                break;

            case R.id.cancel_zxing:
                // 重新扫描
                mResultDialog.dismiss();
                cameraPhoto();
                break;

            case R.id.confirm_zxing:
                // The dialog closes before the request; if the request fails, onErrorResponse
                // opens a new one.
                mResultDialog.dismiss();
                verifyDevSimNum();
                break;
        }
    }

    /**
     * 调用摄像头拍下设备二维码
     */
    private void cameraPhoto() {
        // The camera writes the picture to external storage, so without it this step closes.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "SD卡不可用！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Creates the photo folder if missing so the camera app can write to EXTRA_OUTPUT; an
        // existing folder is left as is.
        new File(Variable.FILE_PATH).mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the full picture goes to this file, so the returned Intent is not
        // read.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mPhotoName)));
        startActivityForResult(intent, PHOTO_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PHOTO_CAPTURE) {
            return;
        }
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        mSimId = decode(mPhotoName);
        // An unreadable photo reopens the camera, which replaces the same file.
        if (ClientUtils.isEmpty(mSimId)) {
            ClientUtils.showToast(this, "未识别到设备二维码，请重新拍摄");
            cameraPhoto();
        } else {
            showResultDialog();
        }
    }

    /**
     * 识别照片中的二维码，识别不出时返回null
     */
    private String decode(String path) {
        // Loaded down-sampled: a 3264x2448 photo gets sample size 4 (3264/8 = 408 is below 480 and
        // 2448/8 = 306 below 800), about 816x612, so the pixel array below holds roughly 500,000
        // ints.
        Bitmap bitmap = HandlerImage.getSmallBitmap(path);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
        // TRY_HARDER trades speed for a more thorough search of the image.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            // MultiFormatReader tries every barcode format it supports, and the text is trimmed of
            // surrounding whitespace before use.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints).getText().trim();
        } catch (NotFoundException e) {
            Logger.e("未识别到二维码：" + path);
            return null;
        }
    }

    /**
     * Shows the number read; only the dialog's buttons close it: scan again, or check the number.
     */
    private void showResultDialog() {
        // A new dialog is built each time. The window's content is set after show(), once the
        // AlertDialog has built its own views, so the custom layout replaces them.
        mResultDialog = new AlertDialog.Builder(this).create();
        mResultDialog.setCancelable(false);
        mResultDialog.show();
        Window win = mResultDialog.getWindow();
        win.setContentView(R.layout.dialog_zxing_result_layout);
        ((TextView) win.findViewById(R.id.devicenum)).setText(mSimId);
        win.findViewById(R.id.cancel_zxing).setOnClickListener(this);
        win.findViewById(R.id.confirm_zxing).setOnClickListener(this);
    }

    //校验设备号
    private void verifyDevSimNum() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("loginId", mRegistBean.getLoginId());
        params.put("simId", mSimId);
        // The answer arrives in onResponse under VERIFY_DEVSIM_NUM_REQUEST.
        request("verifyDevSimNum", params, Constant.VERIFY_DEVSIM_NUM_REQUEST);
    }

    @Override
    public void onResponse(int key, JSONObject response) {
        super.onResponse(key, response);
        if (key == Constant.VERIFY_DEVSIM_NUM_REQUEST) {
            if (ClientUtils.isSuccessful(response)) {
                // The number goes into the bean only once the server accepts it. This step
                // closes, so going back from the brand step returns to the ID card photo.
                mRegistBean.setSimId(mSimId);
                Intent in = new Intent(this, RegistCarBandActivity.class);
                in.putExtra("mRegistBean", mRegistBean);
                startActivity(in);
                finish();
            } else {
                // A rejected number shows the server's msg and starts a new photo.
                ClientUtils.showToast(this, ClientUtils.getStringFromJsonObject(response, "msg"));
                cameraPhoto();
            }
        }
    }

    /**
     * A failed request shows the number again, so it can be checked once more.
     */
    @Override
    public void onErrorResponse(int key, VolleyError error) {
        super.onErrorResponse(key, error);
        // Shows the dialog again with the same mSimId whatever the key, since this screen makes
        // only this request.
        showResultDialog();
    }
}
