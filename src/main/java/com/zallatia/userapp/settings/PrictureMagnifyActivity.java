/*
 * Shows one image enlarged and closes when either the image or the layout around it is tapped.
 * initData reads the imageUrl and flag extras: flag "1" means the url is a local file path that is
 * decoded through HandlerImage.getSmallBitmap. Any other flag, including a missing one, appends
 * the url to Variable.IMAGE_PATH and loads it through Volley's ImageLoader.
 */
package com.zallatia.userapp.settings;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.ImageLoader;
import com.base.library.utils.HandlerImage;
import com.zallatia.userapp.R;
import com.zallatia.userapp.base.BaseActivity;
import com.zallatia.userapp.common.Variable;
import com.zallatia.userapp.http.HttpLoader;

/**
 * 图片放大页面
 */
public class PrictureMagnifyActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mPictureMagnifyLl;
    private ImageView mPictureMagnifyIv;
    private String url = "", flag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_magnify_activity);
        // 初始化视图
        initViews();
        // 初始化数据
        initData();
        // 设置监听器
        setListener();
    }

    @Override
    protected void initViews() {
        mPictureMagnifyLl = (LinearLayout) findViewById(R.id.ll_picturemagnify);
        mPictureMagnifyIv = (ImageView) findViewById(R.id.iv_picturemagnify);

    }

    @Override
    protected void setListener() {
        mPictureMagnifyIv.setOnClickListener(this);
        mPictureMagnifyLl.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Both extras are cast from Serializable; a missing extra yields null, and a null flag
        // falls through to the server branch.
        url = (String) getIntent().getSerializableExtra("imageUrl");
        flag = (String) getIntent().getSerializableExtra("flag");
        // "1" marks a local file path, otherwise the image is loaded from the server
        if ("1".equals(flag)) {
            Bitmap bp = HandlerImage.getSmallBitmap(url);
            mPictureMagnifyIv.setImageBitmap(bp);
        } else {
            // The same car_default drawable serves as the loading placeholder and as the image
            // shown on error.
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(mPictureMagnifyIv, R.drawable.car_default,
                    R.drawable.car_default);
            HttpLoader.getInstance().getImage(Variable.IMAGE_PATH + url, listener);
        }
    }

    @Override
    public void onClick(View view) {
        // Both ids close the page, so a tap anywhere on the image or its background dismisses it.
        switch (view.getId()) {
            case R.id.iv_picturemagnify:
                finish();
                break;
            case R.id.ll_picturemagnify:
                finish();
                break;
            default:
                break;
        }
    }
}
