/*
 * Checks that ResourceUtils finds the app's resources by name at run time: a string read through
 * TextFormatter, a layout id read through both of its getters, and id 0 for an unknown drawable
 * name.
 */
package com.lorretra.xysdk.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.lorretra.xysdk.util.TextFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ResourceUtilsTest {

    @Test
    public void resourcesAreFoundByName() {
        Context context = RuntimeEnvironment.getApplication();
        // TipsHelper's texts go through TextFormatter.getString -> ResourceUtils.getStringID
        assertEquals("未知错误，请稍后再试", TextFormatter.getString(context, "xy_tips_unknown_error"));
        // A layout id that is found is non-zero, and getLayId and getLayoutId must return the same
        // id for the same name.
        assertNotEquals(0, ResourceUtils.getLayId(context, "xy_showinfo_toast"));
        assertEquals(ResourceUtils.getLayId(context, "xy_showinfo_toast"), ResourceUtils.getLayoutId(context, "xy_showinfo_toast"));
        // A name with no matching resource gives 0 rather than an exception.
        assertEquals(0, ResourceUtils.getDrawableId(context, "no_such_drawable"));
    }
}
