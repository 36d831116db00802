/*
 * Loads the packaged resources through Robolectric. Every layout file under the source tree must
 * inflate, the app icon must decode to a bitmap, and each id pinned in public.xml must equal both
 * the R constant and the resource's entry name. The paths are relative, so the run must start from
 * the module directory.
 */
package com.ixnovia.forkakao.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The packaged resources: layouts inflate, the icon decodes, and the ids pinned in R hold. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void layoutsInflateIconDecodesAndPinnedIdsResolve() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Resources res = context.getResources();
        File[] layouts = new File("src/main/res/layout").listFiles();
        // The folder must exist and hold at least one layout.
        assertNotEquals(0, layouts.length);
        for (File layout : layouts) {
            String name = layout.getName().replace(".xml", "");
            // Each file name minus .xml is looked up as a layout; an unknown name yields 0, the
            // inflate then fails, and the assertion message names the layout.
            int id = res.getIdentifier(name, "layout", context.getPackageName());
            assertNotNull(name, LayoutInflater.from(context).inflate(id, null));
        }

        assertNotNull(BitmapFactory.decodeResource(res, R.drawable.app_icon));

        String pub = new String(Files.readAllBytes(new File("src/main/res/values/public.xml")
                .toPath()), "UTF-8");
        // Each pinned entry gives its type, name and hex id, in that attribute order.
        Matcher m = Pattern.compile("type=\"(\\w+)\" name=\"(\\w+)\" id=\"0x(\\w+)\"").matcher(pub);
        int pinned = 0;
        for (; m.find(); pinned++) {
            // The nested R class is found by reflection from the type, and the field from the
            // name.
            int id = Class.forName(R.class.getName() + "$" + m.group(1)).getField(m.group(2))
                    .getInt(null);
            assertEquals(m.group(2), Integer.parseInt(m.group(3), 16), id);
            assertEquals(m.group(2), res.getResourceEntryName(id));
        }
        // Exactly 12 entries must be found, so pinning or unpinning an id means changing this
        // count.
        assertEquals(12, pinned);
    }
}
