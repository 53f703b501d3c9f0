/*
 * Checks that printing a hidden photo from the full-screen pager hands one job to the system print
 * manager. A Robolectric shadow replaces PrintManager.print, so no print service is needed, and
 * records each job's name in a static list that the test polls. The test hides one red photo,
 * opens it from the Hidden page, checks the bottom bar's labels, then taps print and expects a
 * single job named after the file.
 */
package com.obrono.gallery.glock;

import static org.junit.Assert.assertEquals;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrono.gallery.TestDevice;
import com.obrono.gallery.TestMediaStore;
import com.obrono.glock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrintTest.SystemPrintManager.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintTest {

    /** The system's print manager, as far as the app sees it: it takes the jobs (the host has no print service). */
    @Implements(PrintManager.class)
    public static class SystemPrintManager {
        /**
         * Static so the test can read the names the shadow recorded without holding the shadow
         * object itself.
         */
        static final List<String> jobs = new ArrayList<>();

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            jobs.add(printJobName);
            // The app gets no PrintJob back, so the test learns of the job only through the
            // recorded name.
            return null;
        }
    }

    @Test
    public void printHandsTheHiddenPhotoInViewToThePrintManager() throws Exception {
        TestDevice.afterFirstRun("0481", "Rex");
        TestMediaStore.install();
        TestMediaStore.addPhoto(new File(TestDevice.storage(), "DCIM/Camera/red.jpg"), 0xFFFF0000);
        MainGalleryActivity gallery = TestDevice.openGallery();
        TestDevice.hideOrUnhide(gallery, 0, 1, "Hide", "Done: 1, failed: 0");
        TestDevice.tap(gallery, "Hidden");
        // Clicks the first cell of page 1's grid, the page the Hidden tap brought up.
        TestDevice.grid(gallery, 1, 1).getChildAt(0).performClick();
        TestDevice.await("the pager", () -> gallery.findViewById(R.id.discover_full_view_components).isShown());

        ViewGroup bar = (ViewGroup) gallery.findViewById(R.id.discover_bottom_bar);
        assertEquals("Details", ((TextView) gallery.findViewById(R.id.bst_details)).getText().toString());
        // Every visible child of the bottom bar is cast to TextView, so the bar must hold only
        // text views, and each must lay out on a single line.
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i).getVisibility() == View.VISIBLE)
                assertEquals(((TextView) bar.getChildAt(i)).getText() + " on one line", 1, ((TextView) bar.getChildAt(i)).getLineCount());

        gallery.findViewById(R.id.bst_print).performClick();
        TestDevice.await("a print job", () -> SystemPrintManager.jobs.size() == 1);
        // The job takes the photo's file name even though the photo is hidden.
        assertEquals("red.jpg", SystemPrintManager.jobs.get(0));
    }
}
