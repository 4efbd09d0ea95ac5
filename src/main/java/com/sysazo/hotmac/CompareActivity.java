/*
 * Shows two image files side by side and opens either one full screen when tapped. onCreate reads
 * file paths from the "uri1" and "uri2" extras, decodes them with BitmapFactory and puts each
 * bitmap into its own image view. onClick then passes the tapped image's path on as "uri", so
 * ImageShowActivity decodes and shows the same file.
 */
package com.sysazo.hotmac;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

public class CompareActivity extends Activity implements View.OnClickListener {
    String strUri1 = null;
    String strUri2 = null;

    Bitmap bmp1 = null;
    Bitmap bmp2 = null;

    ImageView img1 = null;
    ImageView img2 = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.compare_layout);

        Intent intent = getIntent();
        strUri1 = intent.getStringExtra("uri1");
        strUri2 = intent.getStringExtra("uri2");

        // decodeFile takes a file system path, not a content URI. A path that does not decode
        // gives null, and setImageBitmap(null) below leaves that view empty.
        bmp1 = BitmapFactory.decodeFile(strUri1);
        bmp2 = BitmapFactory.decodeFile(strUri2);

        img1 = (ImageView)findViewById(R.id.img_compare1);
        img2 = (ImageView)findViewById(R.id.img_compare2);

        img1.setOnClickListener(this);
        img2.setOnClickListener(this);

        img1.setImageBitmap(bmp1);
        img2.setImageBitmap(bmp2);
    }

    @Override
    public void onClick(View v) {
        // Both checks compare the clicked view by identity against the stored views. Each path
        // sent is the one decoded into that view.
        if (v == img1) {
            Intent startIntent = new Intent(getApplicationContext(), ImageShowActivity.class);
            startIntent.putExtra("uri", strUri1);
            startActivity(startIntent);
        }

        if (v == img2) {
            Intent startIntent = new Intent(getApplicationContext(), ImageShowActivity.class);
            startIntent.putExtra("uri", strUri2);
            startActivity(startIntent);
        }
    }
}
