// Stand-in for PhotoPicker's picker screen: a grid of the device's photos from the MediaStore (newest first); the user
// ticks up to "MAX_COUNT" (default 9) and "完成" returns their file paths in the "SELECTED_PHOTOS" extra (RESULT_OK).
// Back returns RESULT_CANCELED. The view is built in code.
package me.iwf.photopicker;

import android.app.Activity;
import android.database.Cursor;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * Offers no camera cell, no folder chooser and no full-screen preview of a photo, all of which the
 * library's picker has; of its options only the max-count extra is read here.
 */
public class PhotoPickerActivity extends Activity {

    public static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";

    private static final int COLUMN = 3;

    private final ArrayList<String> mPhotos = new ArrayList<>();
    private final ArrayList<String> mSelected = new ArrayList<>();
    private int mMaxCount;
    private TextView mDoneView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mMaxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, 9);
        loadPhotos();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.DKGRAY);
        TextView back = barText("返回");
        TextView title = barText("选择图片");
        title.setGravity(Gravity.CENTER);
        mDoneView = barText("");
        bar.addView(back);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(mDoneView);
        root.addView(bar);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mDoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelected.isEmpty()) {
                    return;
                }
                Intent data = new Intent();
                data.putStringArrayListExtra(KEY_SELECTED_PHOTOS, new ArrayList<>(mSelected));
                setResult(RESULT_OK, data);
                finish();
            }
        });

        if (mPhotos.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("没有找到图片");
            empty.setGravity(Gravity.CENTER);
            root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        } else {
            RecyclerView grid = new RecyclerView(this);
            grid.setLayoutManager(new GridLayoutManager(this, COLUMN));
            grid.setAdapter(new PhotoAdapter());
            root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        setContentView(root);
        updateDone();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private void loadPhotos() {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).exists()) {
                    mPhotos.add(path);
                }
            }
        } catch (SecurityException e) {
            Toast.makeText(this, "没有读取图片的权限", Toast.LENGTH_SHORT).show();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private TextView barText(String text) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(16);
        int pad = dp(12);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void updateDone() {
        mDoneView.setText("完成(" + mSelected.size() + "/" + mMaxCount + ")");
        mDoneView.setEnabled(!mSelected.isEmpty());
        mDoneView.setAlpha(mSelected.isEmpty() ? 0.5f : 1f);
    }

    private class PhotoAdapter extends RecyclerView.Adapter<PhotoHolder> {

        @Override
        public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FrameLayout item = new FrameLayout(parent.getContext());
            int size = parent.getResources().getDisplayMetrics().widthPixels / COLUMN;
            item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            item.setPadding(2, 2, 2, 2);
            ImageView image = new ImageView(parent.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            item.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TextView check = new TextView(parent.getContext());
            check.setGravity(Gravity.CENTER);
            check.setTextColor(Color.WHITE);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dp(24), dp(24), Gravity.TOP | Gravity.END);
            lp.setMargins(dp(4), dp(4), dp(4), dp(4));
            item.addView(check, lp);
            return new PhotoHolder(item, image, check);
        }

        @Override
        public void onBindViewHolder(final PhotoHolder holder, int position) {
            final String path = mPhotos.get(position);
            Glide.with(PhotoPickerActivity.this).load(new File(path)).into(holder.image);
            int index = mSelected.indexOf(path);
            holder.check.setText(index >= 0 ? String.valueOf(index + 1) : "");
            holder.check.setBackgroundColor(index >= 0 ? Color.rgb(0x2b, 0x9c, 0xf0) : Color.argb(0x66, 0, 0, 0));
            holder.image.setAlpha(index >= 0 ? 0.7f : 1f);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSelected.contains(path)) {
                        mSelected.remove(path);
                    } else if (mSelected.size() >= mMaxCount) {
                        Toast.makeText(PhotoPickerActivity.this, "最多只能选择" + mMaxCount + "张图片", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        mSelected.add(path);
                    }
                    notifyDataSetChanged();
                    updateDone();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mPhotos.size();
        }
    }

    private static class PhotoHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView check;

        PhotoHolder(View itemView, ImageView image, TextView check) {
            super(itemView);
            this.image = image;
            this.check = check;
        }
    }
}
