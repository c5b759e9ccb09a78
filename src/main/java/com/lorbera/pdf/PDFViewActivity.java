/*
 * Opens a local PDF with the platform PdfRenderer and shows each page as a full-width bitmap in a
 * vertical list. The file descriptor and renderer are opened together in initViewsAndEvents and
 * released together by close, which runs on open failure and on destroy. Pages are rendered on
 * demand as rows are bound, with one page open at a time.
 */
package com.lorbera.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hs.jiaobei.R;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.utils.TLog;

import java.io.File;

/**
 * 查看本地 PDF：extras "name"（标题）、"filePath"（本地路径）。每页按屏幕宽度渲染成图片，竖向滚动
 */
public class PDFViewActivity extends BaseActivity {

    private String mName;
    private String mFilePath;
    private ParcelFileDescriptor mFileDescriptor;
    /**
     * Null when opening failed or after close; getItemCount relies on that.
     */
    private PdfRenderer mRenderer;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_pdf_view;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        mName = extras.getString("name");
        mFilePath = extras.getString("filePath");
    }

    @Override
    protected void initViewsAndEvents() {
        // A missing name gives an empty title.
        initTitleBar(mName == null ? "" : mName, true);
        RecyclerView recyclerView = $(R.id.recyclerview_pdf);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        try {
            // Any exception here, including one from a missing path, is caught: resources are
            // released, a toast is shown and no adapter is set, so the list stays empty.
            mFileDescriptor = ParcelFileDescriptor.open(new File(mFilePath), ParcelFileDescriptor.MODE_READ_ONLY);
            mRenderer = new PdfRenderer(mFileDescriptor);
        } catch (Exception e) {
            TLog.e(TAG_LOG, "open pdf: " + e);
            close();
            mToast.showMessage("无法打开该文件");
            return;
        }
        recyclerView.setAdapter(new PageAdapter());
    }

    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row is a plain ImageView at full width; adjustViewBounds lets its height follow
            // the bitmap's aspect ratio, and 8 px of bottom padding separates pages.
            ImageView imageView = new ImageView(mContext);
            imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setAdjustViewBounds(true);
            imageView.setPadding(0, 0, 0, 8);
            return new RecyclerView.ViewHolder(imageView) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // 同一时间只能打开一页
            PdfRenderer.Page page = mRenderer.openPage(position);
            // Bitmap width is the screen width in pixels, and height keeps the page ratio with
            // integer division: a 612×792 page on a 1080 px screen gives 1080*792/612 = 1397. Both
            // max(1, …) guards keep the divisor and bitmap height above zero, since createBitmap
            // rejects zero sizes.
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Filled white first, because rendering draws page content onto the bitmap and
            // unpainted areas would stay transparent.
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            // The page is closed before the bitmap is shown, so the next bind can open another
            // page.
            page.close();
            ((ImageView) holder.itemView).setImageBitmap(bitmap);
        }

        @Override
        public int getItemCount() {
            // Zero rows when no renderer exists.
            return mRenderer == null ? 0 : mRenderer.getPageCount();
        }
    }

    /**
     * Closes the renderer before its descriptor and nulls each, so a second call does nothing;
     * close errors are discarded.
     */
    private void close() {
        try {
            if (mRenderer != null) {
                mRenderer.close();
                mRenderer = null;
            }
            if (mFileDescriptor != null) {
                mFileDescriptor.close();
                mFileDescriptor = null;
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the renderer and file here, whether or not opening succeeded.
        close();
        super.onDestroy();
    }
}
