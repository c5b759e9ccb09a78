/*
 * Walks from the me tab to settings, opens the developer page by long-pressing the title, and asks
 * that page to show a PDF. A three-page PDF from the test resources is copied to external storage
 * and returned as the document picker's result. The viewer then lists one image per page, rendered
 * through the shadowed PdfRenderer. The last page must fill the screen width and be shorter than
 * it is wide.
 */
package com.lorbera.pdf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.hs.jiaobei.R;
import com.hs.jiaobei.ui.activity.DevActivity;
import com.hs.jiaobei.ui.activity.MainActivity;
import com.lorbera.framework.ui.widgets.TitleBarView;
import com.lorbera.user.ui.activity.SettingActivity;

import com.lorbera.LifeScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.shadows.ShadowPdfRenderer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static com.hs.jiaobei.TestSupport.answer;
import static com.hs.jiaobei.TestSupport.app;
import static com.hs.jiaobei.TestSupport.awaitNext;
import static com.hs.jiaobei.TestSupport.openMain;
import static com.hs.jiaobei.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A PDF picked on the developer page (settings, long press on the title) shows its pages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
public class PDFViewActivityTest extends LifeScreens {

    @Test
    public void aPickedPdfShowsEachPageAtTheScreensWidth() throws Exception {
        MainActivity main = openMain("13900000001", "3");
        main.findViewById(R.id.rb_main_tab_me).performClick();
        waitFor(() -> shown(main, "设置") != null);
        click(shown(main, "设置"));
        SettingActivity settings = (SettingActivity) awaitNext();
        ((TitleBarView) settings.findViewById(R.id.titleBarView)).getTxtTitle().performLongClick();
        settings.findViewById(R.id.ll_dev).performClick();
        DevActivity dev = (DevActivity) awaitNext();
        dev.findViewById(R.id.ll_show_pdf).performClick();

        // the document picker hands back a PDF from the device's storage
        File pdf = new File(app().getExternalFilesDir(null), "three-pages.pdf");
        // The test resource is copied to the app's external files directory, so the picker's
        // result can point at a real file through a file URI.
        try (InputStream in = getClass().getResourceAsStream("/three-pages.pdf")) {
            Files.copy(in, pdf.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The result goes to the picker that the developer page started, and the returned intent
        // is checked to be a GET_CONTENT request.
        Intent picker = answer(dev, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        PDFViewActivity viewer = (PDFViewActivity) awaitNext();
        RecyclerView pages = viewer.findViewById(R.id.recyclerview_pdf);
        // One item per page of the three-page file.
        assertEquals(3, pages.getAdapter().getItemCount());
        // The third page must be scrolled into view before its holder exists.
        pages.scrollToPosition(2);
        waitFor(() -> pages.findViewHolderForAdapterPosition(2) != null);
        ImageView last = (ImageView) pages.findViewHolderForAdapterPosition(2).itemView;
        assertNotNull(last.getDrawable());
        int width = viewer.getResources().getDisplayMetrics().widthPixels;
        // Pages are scaled to the display width, so a page's height follows its own aspect ratio.
        assertEquals(width, last.getDrawable().getIntrinsicWidth());
        assertTrue(last.getDrawable().getIntrinsicHeight() < width); // the landscape page
    }
}
