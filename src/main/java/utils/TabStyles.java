package utils;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import foto.arte.selfie.camera.filter.beauty.R;

/** The brush tabs' icons (normal and selected) and their icon-over-text look. */
public class TabStyles {
    public static int[] defaultTabs = {R.drawable.tab_brush, R.drawable.tab_eraser, R.drawable.tab_color,
            R.drawable.tab_soft, R.drawable.tab_light};
    public static int[] selectedTabs = {R.drawable.tab_brush_sel, R.drawable.tab_eraser_sel, R.drawable.tab_color_sel,
            R.drawable.tab_soft_sel, R.drawable.tab_light_sel};

    /** Gives each tab an icon-over-text view (android:id/icon and android:id/text1); the caller gives the icons. */
    public static void setupTabs(int[] defaults, int[] selected, TabLayout tabLayout) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            CharSequence text = tab.getText();
            tab.setCustomView(R.layout.tab_icon_text);
            View view = tab.getCustomView();
            ((TextView) view.findViewById(android.R.id.text1)).setText(text);
        }
    }
}
