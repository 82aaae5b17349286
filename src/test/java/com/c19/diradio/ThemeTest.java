package com.c19.diradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.CardView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Changing the theme: the chosen theme's colours show on the screens. */
@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

    static int color(int id) {
        return ((ColorDrawable) MainActivity.mThis.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void theChosenThemesColoursShow() throws Exception {
        final MainActivity main = Host.startApp();
        Host.drawer(main, main.getString(R.string.themesMenu));
        final ViewGroup grid = (ViewGroup) main.findViewById(R.id.gridView1);
        Host.until(() -> Host.texts(grid).equals(Arrays.asList("Default", "Ocean", "Forest", "Night")));
        grid.getChildAt(1).findViewById(R.id.button_apply).performClick();
        Host.settle();
        // Ocean is "#1E88E5,#FFFFFF,#0D47A1": main, text and second colour.
        assertEquals(Color.parseColor("#0D47A1"), color(R.id.main_content));

        Host.drawer(main, main.getString(R.string.popularMenu));
        Host.pull(FragmentPopular.swipeContainer);
        Host.until(() -> ((CardView) FragmentPopular.rootView.findViewById(R.id.kartu)).getCardBackgroundColor()
                .getDefaultColor() == Color.parseColor("#771E88E5"));
        Host.tap(FragmentPopular.rootView, "Radio Kota Jakarta FM");
        assertEquals(Color.parseColor("#0D47A1"), color(R.id.topbar));

        // Back to Default: the screen has no background of its own again.
        Host.drawer(main, main.getString(R.string.themesMenu));
        Host.until(() -> Host.texts(grid).contains("Default"));
        grid.getChildAt(0).findViewById(R.id.button_apply).performClick();
        Host.settle();
        assertNull(main.findViewById(R.id.main_content).getBackground());

        // A push opens the main screen again: its theme screen is its own, not the gone one's.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.drawer(again, again.getString(R.string.themesMenu));
        assertSame(again, again.findViewById(R.id.gridView1).getContext());
    }
}
