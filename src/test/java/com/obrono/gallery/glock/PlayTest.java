/*
 * Tests video playback for a visible clip and a hidden one. ShadowMediaPlayer is given a provider
 * that records every data source and reports a 3000 ms duration, so the test can see what each
 * player opened. The visible clip must play from its own path, set the seek bar maximum to 3000
 * and finish after four seconds of looper time. The clip is then hidden and played from the Hidden
 * tab. After the service runs, that player must open a decoded copy under the cache directory
 * whose bytes equal the original, and it must stay open.
 */
package com.obrono.gallery.glock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;

import com.obrono.gallery.TestDevice;
import com.obrono.gallery.TestMediaStore;
import com.obrono.gallery.Utility.GSUtilities;
import com.obrono.glock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    @Test
    public void videosPlayToTheEndAndHiddenOnesAreDecodedFirst() throws Exception {
        TestDevice.afterFirstRun("0481", "Rex");
        TestMediaStore.install();
        File storage = TestDevice.storage();
        byte[] video = new byte[4096];
        // One nonzero byte means a copy made only of zeros cannot pass the byte comparison at the
        // end.
        video[0] = 1;
        File clip = new File(storage, "DCIM/Camera/clip.mp4");
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), video);
        TestMediaStore.add(clip, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, "video/mp4");
        List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // MediaInfo(3000, 0) gives every source a 3000 ms duration and no preparation delay.
            return new ShadowMediaPlayer.MediaInfo(3000, 0);
        });

        MainGalleryActivity gallery = TestDevice.openGallery();
        Activity player = TestDevice.start(play(gallery, 0));
        assertEquals(DataSource.toDataSource(clip.getPath()), played.get(0));
        TestDevice.await("the start", () -> ((SeekBar) player.findViewById(R.id.exo_progress)).getMax() == 3000);
        // Four seconds is longer than the 3000 ms duration, so playback has run past its end by
        // the check below.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue("finished at the end", player.isFinishing());
        TestDevice.backTo(gallery);

        TestDevice.hideOrUnhide(gallery, 0, 1, "Hide", "Done: 1, failed: 0");
        TestDevice.tap(gallery, "Hidden");
        Activity hiddenPlayer = TestDevice.start(play(gallery, 1));
        TestDevice.runService();
        TestDevice.await("the decoded copy to play", () -> played.size() == 2);
        // The decoded copy sits in the first subfolder of files/s under the cache directory and
        // keeps the clip's name.
        File copy = new File(new File(GSUtilities.getCacheDirectory(), "files/s").listFiles()[0], "clip.mp4");
        assertEquals(DataSource.toDataSource(copy.getPath()), played.get(1));
        assertArrayEquals(video, Files.readAllBytes(copy.toPath()));
        assertFalse(hiddenPlayer.isFinishing());
    }

    /**
     * Opens the first item of the given grid page in the pager, presses play and returns the
     * intent the gallery fires, without starting it.
     */
    private static Intent play(MainGalleryActivity gallery, int page) throws Exception {
        RecyclerView grid = TestDevice.grid(gallery, page, 1);
        grid.getChildAt(0).performClick();
        TestDevice.await("the play button", () -> gallery.findViewById(R.id.view_pager_play_btn).isShown());
        gallery.findViewById(R.id.view_pager_play_btn).performClick();
        return TestDevice.next(gallery);
    }
}
