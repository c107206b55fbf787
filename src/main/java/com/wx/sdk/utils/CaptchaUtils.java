/*
 * Draws a four-character code on a 200x80 bitmap and keeps it in an instance field, so checkCode()
 * matches only the latest createBitmap() of the same instance. The digit instance and
 * CaptchaLetterUtils' instance hold separate codes. Each character gets one quarter of the width,
 * with random color, skew and offset, and four random lines are drawn over them.
 */
package com.wx.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Image captcha of digits. Each createBitmap() draws a new random code and remembers it for
 * checkCode(); CaptchaLetterUtils is the same with letters.
 */
public class CaptchaUtils {

    private static final int WIDTH = 200;
    private static final int HEIGHT = 80;
    private static final int CODE_LENGTH = 4;
    private static final int LINE_COUNT = 4;

    private static CaptchaUtils instance;

    private final String chars;
    private final Random random = new Random();
    private String code;

    protected CaptchaUtils(String chars) {
        this.chars = chars;
    }

    public static CaptchaUtils getInstance() {
        if (instance == null) {
            instance = new CaptchaUtils("0123456789");
        }
        return instance;
    }

    public Bitmap createBitmap() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            // Each character is picked independently, so characters may repeat, e.g. "7707".
            builder.append(chars.charAt(random.nextInt(chars.length())));
        }
        code = builder.toString();

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(240, 240, 240));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Text size 48px, which is 0.6 of the 80px height.
        paint.setTextSize(HEIGHT * 0.6f);
        paint.setFakeBoldText(true);
        // step = 200 / 4 = 50, one cell per character.
        int step = WIDTH / CODE_LENGTH;
        for (int i = 0; i < CODE_LENGTH; i++) {
            paint.setColor(randomColor());
            // Skew falls in -0.5..0.5, leaning either way.
            paint.setTextSkewX(random.nextFloat() - 0.5f);
            // x = 50*i + 10 + 0..9; for the third character (i = 2) that gives 110..119, inside
            // its 100..149 cell.
            float x = step * i + step * 0.2f + random.nextInt(step / 5);
            // Baseline y = 56 + 0..15 - 8, so somewhere in 48..63.
            float y = HEIGHT * 0.7f + random.nextInt(HEIGHT / 5) - HEIGHT / 10f;
            canvas.drawText(String.valueOf(code.charAt(i)), x, y, paint);
        }
        paint.setStrokeWidth(2);
        for (int i = 0; i < LINE_COUNT; i++) {
            paint.setColor(randomColor());
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }

    /**
     * Compares with the last drawn code, ignoring case.
     */
    public boolean checkCode(String input) {
        // Before the first createBitmap() the code is null and nothing matches; a null input also
        // fails, because equalsIgnoreCase returns false for null.
        return code != null && code.equalsIgnoreCase(input);
    }

    private int randomColor() {
        // Each channel stays below 160, darker than the 240,240,240 background, so text and lines
        // stand out.
        return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
    }
}
