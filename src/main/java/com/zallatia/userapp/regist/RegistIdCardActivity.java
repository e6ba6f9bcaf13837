/*
 * Lets the user supply an ID card photo from the gallery or the camera, previews it, and stores
 * its file path in the registration bean before moving on to the capture step. Tapping the preview
 * opens a bottom dialog whose buttons start either a gallery pick or a camera capture, each with
 * its own request code. onActivityResult handles each code: a gallery result is turned into a file
 * path through the media content provider, while a camera shot is written to a path fixed in
 * initData and read back from there. Next proceeds only once the bean holds a non-empty photo
 * path.
 */
package com.zallatia.userapp.regist;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.library.log.Logger;
import com.base.library.utils.HandlerImage;
import com.zallatia.userapp.MyApplication;
import com.zallatia.userapp.R;
import com.zallatia.userapp.base.BaseActivity;
import com.zallatia.userapp.bean.RegistBean;
import com.zallatia.userapp.common.Variable;
import com.zallatia.userapp.utils.ClientUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 注册上传身份证页面 */
public class RegistIdCardActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout mBack2HomeLayout;
    private TextView mTitleTv, mConfirmTv, back;
    /**
     * Request codes that onActivityResult uses to tell a camera result (17) from a gallery result
     * (3).
     */
    private static final int PHOTO_CAPTURE = 17;
    private static final int PICK_IMAGE_ACTIVITY_REQUEST_CODE = 3;
    private ImageView mImageView;
    /** 保存在本地的路径 */
    private String mPhotoPath;

    /**
     * Full target file for camera shots, built once per page instance and shared by cameraPhoto
     * and the capture result.
     */
    private String mPhotoName;

    private RegistBean mRegistBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registidcph_layout);
        MyApplication.getRegistInstance().addRegistActivity(this);
        initData();
        initViews();
        setListener();
    }

    @Override
    protected void initViews() {
        mBack2HomeLayout = (LinearLayout) findViewById(R.id.regist_back_layout);
        mTitleTv = (TextView) findViewById(R.id.regist_title);
        mTitleTv.setText(R.string.regist_shenfen);

        mImageView = (ImageView) findViewById(R.id.photoup);

        mConfirmTv = (TextView) findViewById(R.id.next);
        back = (TextView) findViewById(R.id.back);
    }

    @Override
    protected void setListener() {
        mConfirmTv.setClickable(false);
        mBack2HomeLayout.setOnClickListener(this);
        mImageView.setOnClickListener(this);
        mConfirmTv.setOnClickListener(this);

        back.setOnClickListener(this);
    }

    @Override
    public void initData() {
        mRegistBean = (RegistBean) getIntent().getSerializableExtra("mRegistBean");
        mPhotoPath = Variable.FILE_PATH;
        // The name is FILE_PATH with a yyyyMMdd_HHmmss stamp and .jpg appended directly, so every
        // shot taken on this page goes to the same file and replaces the last one.
        mPhotoName = Variable.FILE_PATH + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())
                + ".jpg";
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.regist_back_layout:
                MyApplication.getRegistInstance().exitRegist();
                break;

            case R.id.photoup:
                showCustomAlertDialog();
                break;

            case R.id.next:
                // An empty photo path makes the tap do nothing, with no message; a path is set
                // only by a successful gallery pick or camera shot.
                if (!ClientUtils.checkTextEmpty(mRegistBean.getIdPhotoPath())) {

                    Intent in = new Intent(this, CaptureActivity.class);
                    in.putExtra("mRegistBean", mRegistBean);
                    startActivity(in);
                }

                break;

            case R.id.back:
                finish();
                break;
        }

    }

    private void showCustomAlertDialog() {

        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before its window is touched, so the window exists and its default
        // content can be replaced by the custom layout.
        alertDialog.show();
        Window win = alertDialog.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();

        win.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.alpha = 0.7f; // 设置背景透明度
        win.setAttributes(lp); // 设置生效

        win.setContentView(R.layout.pictures_to_choose_dialog);

        Button cancelBtn = (Button) win.findViewById(R.id.camera_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
        Button photoBtn = (Button) win.findViewById(R.id.camera_phone);
        photoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                systemPhoto();
                alertDialog.cancel();
            }
        });

        Button cameraBtn = (Button) win.findViewById(R.id.camera_camera);
        cameraBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cameraPhoto();
                alertDialog.cancel();
            }
        });
    }

    /**
     * 选择系统图库照片
     */
    private void systemPhoto() {

        Intent intent = new Intent();
        /* 开启Pictures画面Type设定为image */
        intent.setType("image/*");
        /* 使用Intent.ACTION_GET_CONTENT这个Action */
        intent.setAction(Intent.ACTION_GET_CONTENT);

        // The gallery result arrives with request code 3 and is handled in the first case of
        // onActivityResult.
        startActivityForResult(intent, PICK_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    /**
     * 调用摄像头拍照
     */
    private void cameraPhoto() {

        // 检查SD卡是否存在
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        // Without mounted external storage the camera is not started and only a toast is shown.
        if (!sdCardExist) {
            Toast.makeText(this, "SD卡不可用！", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File photoDir = new File(mPhotoPath);
            // 先创建文件目录
            if (!photoDir.exists()) {
                photoDir.mkdir();
            }
            File photo = new File(mPhotoName);
            intent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
            // The camera is told to write to mPhotoName, and the result handler reads the file
            // back from that path rather than from the returned intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
            startActivityForResult(intent, PHOTO_CAPTURE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
/*调用系统相册*/
            case PICK_IMAGE_ACTIVITY_REQUEST_CODE:
                // A cancelled pick returns without RESULT_OK and changes nothing.
                if (resultCode == RESULT_OK) {
                    Uri selectedImageUri = data.getData();

                    if (selectedImageUri != null) {
                        // The content URI is turned into a file path, so the bean holds a path,
                        // the same form the camera branch stores.
                        String realPath = getRealPathFromURI(selectedImageUri);
                        Logger.d("获取图片成功，path=" + realPath);
                        mRegistBean.setIdPhotoPath(realPath);
                        setImageView(realPath);
                        // Next is enabled once the bean holds a path, matching the path check done
                        // on click.
                        mConfirmTv.setEnabled(true);
                    } else {
                        Logger.e("从相册获取图片失败");
                    }
                }
                break;

            case PHOTO_CAPTURE: {
                // This branch does not look at resultCode; it reloads the file from storage, so it
                // first needs storage mounted and returns early otherwise.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Logger.e("内存卡错误", "请检查您的内存卡");
                    return;
                }
                // A null bitmap (a cancelled camera) leaves the step as it was.
                Bitmap bitmapCapture = HandlerImage.getSmallBitmap(mPhotoName);
                if (bitmapCapture != null) {
                    mImageView.setImageBitmap(bitmapCapture);
                    mConfirmTv.setEnabled(true);

                    // The stored path is the fixed mPhotoName, not a path taken from the result.
                    mRegistBean.setIdPhotoPath(mPhotoName);
                }
            }
                break;

        }
    }

    /**
     *
     * 方法描述：根据Uri获取真实路径。
     */
    public String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            ContentResolver cr = getContentResolver();

            cursor = cr.query(contentUri, proj, null, null, null);
            // If the query returns null, moveToFirst throws and the catch returns the URI's own
            // path instead.
            cursor.moveToFirst();
            String path = cursor.getString(cursor.getColumnIndex(proj[0]));

            return path;
        } catch (Exception e) {
            return contentUri.getPath();
        } finally {
            // Closed in finally, so the cursor is released on both the success path and the
            // fallback path.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void setImageView(String realPath) {
        // A null bitmap leaves the previous preview in place, though the caller has already
        // updated the bean's path.
        Bitmap bmp = HandlerImage.getSmallBitmap(realPath);
        if (bmp != null) {
            mImageView.setImageBitmap(bmp);
        }
    }
}
