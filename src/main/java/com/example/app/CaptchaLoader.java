/*
 * Draws a given code string into a 200×70 bitmap, with each character randomly colored, raised and
 * slanted, plus four random lines on top. One shared, lazily created instance holds the Random
 * used for all drawing.
 */
package com.example.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 把服务器给的验证码文字画成图片
 */
public class CaptchaLoader {
	private static final int WIDTH = 200, HEIGHT = 70;
	private static CaptchaLoader instance;
	private final Random random = new Random();

	public static synchronized CaptchaLoader getInstance() {
		if (instance == null) {
			instance = new CaptchaLoader();
		}
		return instance;
	}

	public Bitmap createBitmap(String code) {
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(238, 238, 238));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(HEIGHT * 0.6f);
		paint.setFakeBoldText(true);
		// Splits the width into length + 1 slots; a 4-character code gives step 40 and character x
		// positions 20, 60, 100 and 140. A null code throws NullPointerException, and an empty one
		// draws only the lines.
		int step = WIDTH / (code.length() + 1);
		// 每个字随机颜色、高低和倾斜
		for (int i = 0; i < code.length(); i++) {
			paint.setColor(randomColor());
			paint.setTextSkewX(random.nextFloat() - 0.5f);
			// The baseline sits at 45.5 px plus a random drop of 0 to 16 px.
			canvas.drawText(String.valueOf(code.charAt(i)), step * (i + 0.5f),
					HEIGHT * 0.65f + random.nextInt(HEIGHT / 4), paint);
		}
		// 干扰线
		paint.setStrokeWidth(2);
		for (int i = 0; i < 4; i++) {
			paint.setColor(randomColor());
			canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
					random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
		}
		return bitmap;
	}

	public Bitmap loadBitmap(String code) {
		return createBitmap(code);
	}

	private int randomColor() {
		// Each channel stays below 160, so text and lines are darker than the light gray
		// background.
		return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
	}
}
