/*
 * Shows one image file on a SurfaceView and lets the user pan it with one finger and scale it with
 * two. The whole bitmap is always stretched into a destination rectangle. onTouch builds a new
 * rectangle from the one saved when the gesture began, and DrawtoView paints it and keeps it in
 * rectOrg as the base for the next gesture. The first frame is posted 100 ms after onCreate. It is
 * a rectangle 1.33 times the screen height wide, centred horizontally.
 */
package com.sysazo.hotmac;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

public class ImageShowActivity extends Activity implements View.OnTouchListener {
    String strUri = null;
    SurfaceView imgshow = null;
    SurfaceHolder mHolder = null;
    private PointF startPoint = new PointF();
    /**
     * 0 means no gesture is active. Only ACTION_MOVE reads the mode, to choose between panning and
     * scaling.
     */
    private int mode = 0;// 用于标记模式
    private static final int DRAG = 1;// 拖动
    private static final int ZOOM = 2;// 放大
    private float startDis = 0;
    private PointF midPoint;// 中心点
    /**
     * rectOrg is the rectangle last passed to DrawtoView. tmprect is the rectangle captured when a
     * finger goes down, and every move in that gesture is measured from it.
     */
    private Rect rectOrg = new Rect();
    private Rect tmprect = new Rect();
    Bitmap bitmap = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.imageshow_layout);
        Intent intent = getIntent();
        strUri = intent.getStringExtra("uri");
        bitmap = BitmapFactory.decodeFile(strUri);

        imgshow = (SurfaceView)findViewById(R.id.img_show);
        mHolder = imgshow.getHolder();
        imgshow.setOnTouchListener(this);

        {
            final int w, height;
            DisplayMetrics dm = this.getResources().getDisplayMetrics();
            w = dm.widthPixels;
            height = dm.heightPixels;
            mHolder.lockCanvas();
            // For example, on a 1920x1080 screen the height 1080 gives width 1436 and xoff
            // (1920-1436)/2 = 242, so the image fills the height, centred. A screen narrower than
            // width gives a negative xoff, and both sides are cropped.
            final int width = (int)(height * 1.33f);
            final int xoff = (w - width) / 2;
            Handler handler = new Handler();
            // The draw is delayed because in onCreate the surface may not exist yet. DrawtoView
            // draws nothing when lockCanvas returns null.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DrawtoView(new Rect(xoff, 0, xoff + width, height));
                }
            },100);
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_MASK strips the pointer index bits, so second-finger down and up events match the
        // POINTER cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // 主点按下
            case MotionEvent.ACTION_DOWN:
                mode = DRAG;
                startPoint.set(event.getX(), event.getY());
                // tmprect shares rectOrg's object. DrawtoView replaces rectOrg with a new Rect
                // instead of changing this one, so tmprect keeps the gesture's starting rectangle.
                tmprect = rectOrg;
                break;
            // 副点按下
            case MotionEvent.ACTION_POINTER_DOWN:
                mode = ZOOM;
                startDis = distance(event);
                tmprect = rectOrg;

                if (startDis > 10f) { // 两点距离大于10时记录中心点
                    midPoint = mid(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            // Lifting any finger ends the gesture. A finger still down does nothing until a new
            // ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                mode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG){
                    // Offsets are taken from the first touch point and added to the starting
                    // rectangle, not to the last frame, so they do not build up across moves.
                    float dx = event.getX() - startPoint.x; // 得到x轴的移动距离
                    float dy = event.getY() - startPoint.y; // 得到y轴的移动距离
                    DrawtoView(new Rect(tmprect.left + (int) dx,
                            tmprect.top + (int) dy,
                            tmprect.right + (int) dx,
                            tmprect.bottom + (int) dy));
                } else if (mode == ZOOM) {
                    float endDis = distance(event);// 结束距离
                    // Fingers closer than 10 px are ignored, which keeps the distance ratio away
                    // from zero.
                    if (endDis > 10f) { // 两个手指并拢在一起的时候像素大于10
                        // For example, fingers 200 px apart that spread to 300 give 1.5. A
                        // 1436-wide rectangle at left 242 becomes left 242-359 = -117 and right
                        // -117+2154 = 2037, so its centre stays at 960.
                        float scale = endDis / startDis;// 得到缩放倍数
                        // Scale is clamped to at least 0.1, so the image never shrinks below a
                        // tenth of its size at gesture start.
                        if (scale < 0.1f) {
                            scale = 0.1f;
                        }

                        Rect rect = new Rect();
                        rect.left = tmprect.left - (int) ((scale - 1) * tmprect.width() / 2);
                        rect.top = tmprect.top - (int) ((scale - 1) * tmprect.height() / 2);
                        rect.right = rect.left + (int) (tmprect.width() * scale);
                        rect.bottom = rect.top + (int) (tmprect.height() * scale);
                        DrawtoView(rect);
                    }

                }
                break;
            default:
                break;
        }
        return true;
    }

    // 计算两个手指之间的距离
    private static float distance(MotionEvent event) {
        // Reads pointers 0 and 1, so it is only called on the two-finger paths.
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    // 计算两个手指之间的中心点
    private static PointF mid(MotionEvent event) {
        float midX = event.getX(1) + event.getX(0);
        float midY = event.getY(1) + event.getY(0);
        return new PointF(midX / 2, midY / 2);
    }

    private void DrawtoView(Rect rectshow) {
        Canvas canvas = mHolder.lockCanvas();
        // rectOrg is updated even when no canvas is available, so the next gesture starts from the
        // requested rectangle.
        rectOrg = rectshow;
        if (canvas != null){
            // Clearing to transparent erases the previous frame, so panning leaves no trail.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            // A null source rect draws the whole bitmap, stretched to fill rectshow. A file that
            // did not decode leaves the screen cleared.
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, rectshow, null);
            }
            mHolder.unlockCanvasAndPost(canvas);
        }
    }
}
