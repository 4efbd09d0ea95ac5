/*
 * Lists local photos in a grid, from which one can be opened full screen or several selected for
 * comparison. initView asks SelectPhotoAdapter to look up photos, and its callback either fills
 * the adapter's list or shows a placeholder image when nothing is found.
 * updateSelectActivityViewUI, the adapter's CallBackActivity hook, enables the compare button only
 * while two or more photos are selected. The button then sends the first two selected paths to
 * CompareActivity.
 */
package com.sysazo.hotmac;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sysazo.hotmac.adapter.AlbumBean;
import com.sysazo.hotmac.adapter.SelectPhotoAdapter;

import java.io.File;
import java.util.ArrayList;

public class SelectPhotoActivity extends Activity implements View.OnClickListener, SelectPhotoAdapter.CallBackActivity {
    public static final int SELECT_PHOTO_OK = 0x14;
    public SelectPhotoAdapter allPhotoAdapter = null;
    GridView gvPhotoList = null;
    RelativeLayout topLayout;
    //遮罩层
    ImageView bgimg;
    //预览
    ImageView iv_showalbum;
    //返回按钮
    Button tv_back;
    //对比按钮
    public Button tv_compare;
    //选中态
    public Boolean m_bSelectStatus = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 setContentView(R.layout.activity_select_photo);
		 
		 gvPhotoList = (GridView) findViewById(R.id.gv_photo);
        
		// 设置适配器
        allPhotoAdapter = new SelectPhotoAdapter(SelectPhotoActivity.this, new ArrayList<SelectPhotoAdapter.SelectPhotoEntity>());
        gvPhotoList.setAdapter(allPhotoAdapter);

        // 返回与对比按钮
        tv_back = (Button) findViewById(R.id.tv_back);
        tv_back.setOnClickListener(this);

        tv_compare = (Button) findViewById(R.id.start_compare);
        tv_compare.setOnClickListener(this);
        // The button stays disabled until updateSelectActivityViewUI sees at least two selections,
        // which keeps the get(0) and get(1) calls in onClick in range.
        tv_compare.setEnabled(false);

        topLayout = (RelativeLayout) findViewById(R.id.rl_center);
        bgimg = (ImageView) findViewById(R.id.imagegackground);
        
        
        initView();
        
        //点击显示bitmap
        gvPhotoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The entity comes from the tag stored on the item view under the R.id.rlPhoto
                // key, not from the position argument.
                SelectPhotoAdapter.SelectPhotoEntity entity = (SelectPhotoAdapter.SelectPhotoEntity)view.getTag(R.id.rlPhoto);

                Intent startIntent = new Intent(getApplicationContext(), ImageShowActivity.class);
                startIntent.putExtra("uri", entity.url);

                startActivity(startIntent);
            }
        });
    }
    

    //通过扫描储存器获取照片列表
    private void initView() {SelectPhotoAdapter.get500PhotoFromLocalStorage(SelectPhotoActivity.this, new SelectPhotoAdapter.LookUpPhotosCallback() {
	    @Override
	    public void onSuccess(ArrayList<SelectPhotoAdapter.SelectPhotoEntity> photoArrayList) {

	        // A null or empty result shows the bgimg placeholder and hides the grid.
	        if (photoArrayList == null || photoArrayList.size() == 0) {
	            bgimg.setVisibility(View.VISIBLE);
	            gvPhotoList.setVisibility(View.INVISIBLE);
	            return;
	        }
	        bgimg.setVisibility(View.INVISIBLE);
	        gvPhotoList.setVisibility(View.VISIBLE);
		     
	        // Clearing before adding replaces the list, so a repeated callback does not duplicate
	        // photos.
	        allPhotoAdapter.allPhotoList.clear();
	        allPhotoAdapter.allPhotoList.addAll(photoArrayList);
	        allPhotoAdapter.notifyDataSetChanged();

	        AlbumBean albumBean = new AlbumBean();
	        albumBean.albumFolder = Environment.getExternalStorageDirectory();
	        albumBean.topImagePath = photoArrayList.get(0).url;
	        albumBean.imageCounts = photoArrayList.size();
	        albumBean.folderName = "hotmac";
	    }
	});
	
	AlbumBean.getAllAlbumFromLocalStorage(SelectPhotoActivity.this, new AlbumBean.AlbumListCallback() {
	    @Override
	    public void onSuccess(ArrayList<AlbumBean> result) {

	    }
	});
}
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    public void updateSelectActivityViewUI() {
        // Checked on each callback, so deselecting below two disables the button again.
        tv_compare.setEnabled(allPhotoAdapter.selectedPhotosSet.size() >= 2);
    }

    @Override
    public void onClick(View v) {
        if (v == tv_back) {
            finish();
        }

        if (v == tv_compare) {
            Intent intent = new Intent(getApplicationContext(), CompareActivity.class);
            // Only the first two entries of the selection are compared, and any further selections
            // are ignored.
            intent.putExtra("uri1", allPhotoAdapter.selectedPhotosSet.get(0).url);
            intent.putExtra("uri2", allPhotoAdapter.selectedPhotosSet.get(1).url);

            startActivity(intent);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns the absolute path of the first directory under /storage not named "emulated" or
     * "self". Returns null when none exists or the listing fails. File.listFiles gives no fixed
     * order, so with several candidates the one chosen is not predictable.
     */
    public String GetUDiskPath() {
        String strresultString = null;

        File dirFirstFolder = new File("/storage");
        File[] listFile = dirFirstFolder.listFiles();
        if (listFile != null) {
            for( int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory() && !listFile[i].getName().equals("emulated") && !listFile[i].getName().equals("self")){
                    strresultString = listFile[i].getAbsolutePath();
                    break;
                }
            }
        }
        return strresultString;
    }
}
