/*
 * Shows a wide background image that pans sideways as pages scroll. On the first measure it
 * decodes the raw image as 16-bit RGB_565 and works out two values: a scale that fits the image
 * height to the view height, and the width of image that each page shows. setOnScrolled stores the
 * page and its scroll fraction and asks for a redraw. onDraw then copies the matching slice of the
 * image across the whole view. Detaching recycles the bitmap and clears the init flag.
 */
package com.valbevo.lemon.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valbevo.lemon.android.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * splash背景图片
 * 
 */
public class SplashBgImageView extends ImageView {

    private Bitmap bitmap;
    private BitmapFactory.Options options;
    private Matrix matrix;
    private int page = 0, viewWidth, viewHeight, imgWidth, imgHeight, pageWidth;
    /**
     * isDrawing is true only while onDraw copies the bitmap, which lets setOnScrolled skip a
     * redraw request that arrives during a draw.
     */
    private boolean isDrawing = false, isInit = false;
    private Rect dst;
    private float scale, distance, pageOffset;

    public SplashBgImageView(Context context) {
        super(context);
    }

    public SplashBgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SplashBgImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // Runs on the first measure after each attach, because scaling needs the view size.
        if (!isInit)
            init();
    }

    private void init() {

		/* 获得资源：原始格式二进制流，没有被压缩也没有被解码的二进制数据，原始数据 */
        InputStream inputStream = this.getResources().openRawResource(
                R.raw.pic_bg);

		/* 参数设置 */
        options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        try {
            // If decoding runs out of memory, bitmap stays null and onDraw falls back to the plain
            // ImageView drawing.
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        } catch (OutOfMemoryError e) {
        }
        imgWidth = options.outWidth;
        imgHeight = options.outHeight;
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // scale turns view pixels into image pixels. A 1080-tall view over a 2160-tall image gives
        // a scale of 2, so a 720-wide view shows a 1440-wide slice as pageWidth. distance splits
        // the image width left over after one slice into three equal steps, one for each page
        // turn.
        scale = ((float) imgHeight) / viewHeight;
        pageWidth = (int) (viewWidth * scale);
        distance = (imgWidth - viewWidth * scale) / 3;

        matrix = new Matrix();
        matrix.postScale(scale, scale);

        // The chosen slice is always stretched to fill the whole view.
        dst = new Rect(0, 0, viewWidth, viewHeight);

        isInit = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            isDrawing = true;
            // Source window starts at distance times page plus scroll fraction pageOffset; at page 3
            // with pageOffset 0 the window reaches the image's right edge.
            int left = (int) (distance * (pageOffset + page));
            int right = left + pageWidth;
            Rect rect = new Rect(left, 0, right, imgHeight);
            canvas.drawBitmap(bitmap, rect, dst, null);
            isDrawing = false;
        } else
            super.onDraw(canvas);

    }

    /**
     * postInvalidate lets this method be called from a thread other than the UI thread; the new
     * page and offset are stored only while a decoded bitmap exists.
     */
    public void setOnScrolled(int page, float pageOffset, int offsetPixels) {
        if (bitmap != null) {
            this.page = page;
            this.pageOffset = pageOffset;

            if(!isDrawing){
                postInvalidate();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // bitmap is set to null afterwards, so draws use the ImageView fallback and scroll updates
        // are ignored until an attach measures the view again and decodes it anew.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        isInit = false;
    }

}
