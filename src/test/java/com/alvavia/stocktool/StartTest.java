/*
 * Checks app start-up: the application Robolectric creates is the one kept in
 * AppApplication.appContext, with a font scale of exactly 1, and the splash opens on its logo
 * rather than its page, with a translucent status bar. The status tint is found by scanning the
 * decor view's direct children for a ColorDrawable in blue_61a8ff.
 */
package com.alvavia.stocktool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.graphics.drawable.ColorDrawable;

import com.alvavia.stocktool.activity.LogoWebShowActivity;
import com.alvavia.stocktool.application.AppApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

    @Test
    public void appStartsFromManifestAndShowsTintedSplash() {
        assertSame(RuntimeEnvironment.getApplication(), AppApplication.appContext);
        assertEquals(1f, AppApplication.appContext.getResources().getConfiguration().fontScale, 0f);
        LogoWebShowActivity activity = Robolectric.buildActivity(LogoWebShowActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_logo).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_content).getVisibility());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int blue = activity.getResources().getColor(R.color.blue_61a8ff);
        boolean tinted = false;
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i).getBackground() instanceof ColorDrawable) {
                // |= keeps tinted true once any child matches, whatever its position.
                tinted |= ((ColorDrawable) decor.getChildAt(i).getBackground()).getColor() == blue;
            }
        }
        assertTrue(tinted);
    }
}
