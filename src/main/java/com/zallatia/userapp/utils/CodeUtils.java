/*
 * Makes a four-character picture code. createBitmap picks random characters, stores the text in
 * Variable.CODE and draws the characters in random dark colours with four random lines on a 160x60
 * white bitmap. Each call replaces the previous code.
 */
package com.zallatia.userapp.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.zallatia.userapp.common.Variable;

import java.util.Random;

/**
 * Draws the login screen's picture code and keeps its text in Variable.CODE.
 */
public class CodeUtils {

	private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ"
			.toCharArray();

	private static final int CODE_LENGTH = 4;

	private static final int WIDTH = 160;

	private static final int HEIGHT = 60;

	private static final int LINE_NUMBER = 4;

	private static CodeUtils mCodeUtils;

	private Random mRandom = new Random();

	/**
	 * Created on the first call and returned from then on.
	 */
	public static CodeUtils getInstance() {
		if (mCodeUtils == null) {
			mCodeUtils = new CodeUtils();
		}
		return mCodeUtils;
	}

	public Bitmap createBitmap() {
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++) {
			code.append(CHARS[mRandom.nextInt(CHARS.length)]);
		}
		Variable.CODE = code.toString();

		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(HEIGHT / 2);
		paint.setFakeBoldText(true);
		for (int i = 0; i < CODE_LENGTH; i++) {
			paint.setColor(randomColor());
			// Character i starts at x = 15 + 35i (15, 50, 85, 120). Its baseline is 30 plus
			// nextInt(20), so it falls between 30 and 49.
			canvas.drawText(String.valueOf(Variable.CODE.charAt(i)), 15 + i * 35,
					HEIGHT / 2 + mRandom.nextInt(HEIGHT / 3), paint);
		}
		paint.setStrokeWidth(2);
		for (int i = 0; i < LINE_NUMBER; i++) {
			paint.setColor(randomColor());
			canvas.drawLine(mRandom.nextInt(WIDTH), mRandom.nextInt(HEIGHT),
					mRandom.nextInt(WIDTH), mRandom.nextInt(HEIGHT), paint);
		}
		return bitmap;
	}

	private int randomColor() {
		// Each channel is at most 159, so no colour comes close to the white background.
		return Color.rgb(mRandom.nextInt(160), mRandom.nextInt(160), mRandom.nextInt(160));
	}
}
