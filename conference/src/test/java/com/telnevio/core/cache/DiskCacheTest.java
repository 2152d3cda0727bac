package com.telnevio.core.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import com.telnevio.weldefen.main.ConferenceTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The server list cache of the start-up job: what is put is read back from disk by a new
 * DiskCache on the same folder, including with the 100-year lifetime the app passes (an int that
 * overflows to -1141367296).
 */
@RunWith(ConferenceTestRunner.class)
@Config(application = Application.class)
public class DiskCacheTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void objectSurvivesOnDiskWithTheAppsLifetime() throws Exception {
        File dir = folder.newFolder("servers");
        ArrayList<String> servers = new ArrayList<>(List.of("127.0.0.1:8080", "127.0.0.1:8081"));

        DiskCache.get(dir).put("server_info_0", servers, -1141367296);

        Object read = DiskCache.get(dir).getAsObject("server_info_0");
        assertEquals(servers, read);
    }

    @Test
    public void missingKeyAndOtherFolderGiveNull() throws Exception {
        File dir = folder.newFolder("a");
        DiskCache.get(dir).put("server_info_0", "x", -1141367296);

        assertNull(DiskCache.get(dir).getAsObject("server_info_1"));
        assertNull(DiskCache.get(folder.newFolder("b")).getAsObject("server_info_0"));
    }

    @Test
    public void expiredEntryIsDropped() throws Exception {
        File dir = folder.newFolder("c");
        java.nio.file.Files.write(new File(dir, String.valueOf("k".hashCode())).toPath(),
                CacheEntry.encode("old", 60, System.currentTimeMillis() - 61_000L));

        assertNull(DiskCache.get(dir).getAsObject("k"));
        assertEquals(0, dir.listFiles().length);
    }
}
