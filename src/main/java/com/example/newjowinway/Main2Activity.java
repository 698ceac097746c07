/*
 * Turns text typed into an EditText into an 800 by 600 QR code image when the button is pressed.
 * encodeQrCode asks ZXing for a bit matrix using UTF-8 and the highest error-correction level,
 * copies it into a black-and-white pixel array and builds a bitmap. It can pass that bitmap to
 * overlayBitmap to draw a smaller picture over the centre. Both helpers return null rather than
 * throwing when the content is empty or encoding fails.
 */
package com.example.newjowinway;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public class Main2Activity extends AppCompatActivity {
    ImageView qrImageView;
    EditText inputEdit;
    Button generateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        qrImageView = (ImageView)findViewById(R.id.code);
        inputEdit = (EditText)findViewById(R.id.codeEv);
        generateButton = (Button)findViewById(R.id.codeBtn);
        generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The untrimmed text is checked, but the trimmed text is encoded, so an entry of
                // only spaces reaches encodeQrCode empty and the image is set to null.
                if(!inputEdit.getText().toString().equals(""))
                {

                    Bitmap qrCodeBitmap = encodeQrCode(inputEdit.getText().toString().trim(), 800, 600, null);
                    qrImageView.setImageBitmap(qrCodeBitmap);
                }

            }
        });
    }
    /**
     * 生成二维码
     * @param content
     *            需要生成二维码的内容
     * @param width
     *            宽
     * @param height
     *            高
     * @param centerBitmap
     *            中间的图片，可以为空，即在二维码中间添加图片
     * @return 二维码图片，内容为空或编码失败时为 null
     */
    public static Bitmap encodeQrCode(String content, int width,
                                      int height, Bitmap centerBitmap) {
        try {
            if (content == null || "".equals(content)) {
                return null;
            }
            // Level H lets a QR code still be read with about 30% of its modules damaged, which
            // leaves room for a centre picture.
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            // 设置编码方式
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 指定纠错等级
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            BitMatrix matrix = new QRCodeWriter().encode(content,
                    BarcodeFormat.QR_CODE, width, height, hints);
            // Pixels are stored row by row: the module at column j, row i goes to index i * width
            // + j, so with width 800 the point (3, 2) lands at 1603.
            int[] colors = new int[width * height];
            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {
                    if (matrix.get(j, i)) {
                        colors[i * width + j] = Color.BLACK;
                    } else {
                        colors[i * width + j] = Color.WHITE;
                    }
                }
            }
            Bitmap qrCodeBitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            qrCodeBitmap.setPixels(colors, 0, width, 0, 0, width, height);
            if (centerBitmap != null) {
                qrCodeBitmap = overlayBitmap(qrCodeBitmap, centerBitmap);
            }
            return qrCodeBitmap;

        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 合并图片，用于生成中间带图片的二维码
     */
    private static Bitmap overlayBitmap(Bitmap one, Bitmap two) {
        // A null or zero-sized base gives null, while a null or zero-sized overlay returns the
        // base unchanged.
        if (one == null) { return null; }
        if (two == null) {
            return one;
        }
        int oneWidth = one.getWidth();
        int oneHeight = one.getHeight();
        int twoWidth = two.getWidth();
        int twoHeight = two.getHeight();
        if (oneWidth == 0 || oneHeight == 0) {
            return null;
        }
        if (twoWidth == 0 || twoHeight == 0) {
            return one;
        }
        // 中间图片缩放比例
        float ratioWidth = ((float) oneWidth / 5f) / twoWidth;
        Bitmap result = Bitmap.createBitmap(oneWidth, oneHeight, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(result);
            // 画图形
            canvas.drawBitmap(one, 0, 0, null);
            // 画中间图标
            canvas.scale(ratioWidth, ratioWidth, oneWidth / 2, oneHeight / 2);
            canvas.drawBitmap(two, (oneWidth - twoWidth) / 2, (oneHeight - twoHeight) / 2, null);
            canvas.save(Canvas.ALL_SAVE_FLAG);// 保存
            canvas.restore();
        } catch (Exception e) {
            e.getStackTrace();
            return null;
        }
        return result;
    }

}
