/*
 * Builds the preset filters afresh on each call, each one an EffectItem with a display name and
 * its steps added in order. Brightness steps shift every channel. Matrix steps come from
 * ColorMatrix's saturation and scale helpers or from a fixed sepia matrix.
 */
package repository;

import android.content.Context;
import android.graphics.ColorMatrix;

import java.util.ArrayList;
import java.util.List;

import effect.EffectItem;
import param.EffectParam;

/** The app's preset photo filters, always in the same order. */
public class EffectRepository {

    /** A new list on each call, so callers may add to it. */
    public static List<EffectItem> getAll(Context context) {
        List<EffectItem> items = new ArrayList<>();
        items.add(item("Bright", new EffectParam(40)));
        items.add(item("Dusk", new EffectParam(-40)));
        ColorMatrix mono = new ColorMatrix();
        // Saturation 0 makes each channel the same weighted sum of r, g and b, which gives grey.
        mono.setSaturation(0);
        items.add(item("Mono", new EffectParam(mono.getArray())));
        ColorMatrix vivid = new ColorMatrix();
        // A saturation above 1 pushes colours further from grey.
        vivid.setSaturation(1.8f);
        items.add(item("Vivid", new EffectParam(vivid.getArray())));
        items.add(item("Sepia", new EffectParam(new float[]{
                .393f, .769f, .189f, 0, 0,
                .349f, .686f, .168f, 0, 0,
                .272f, .534f, .131f, 0, 0,
                0, 0, 0, 1, 0})));
        ColorMatrix warm = new ColorMatrix();
        warm.setScale(1.15f, 1f, 0.8f, 1f);
        // Two steps are added, in this order: the scale (red ×1.15, blue ×0.8) and then +10
        // brightness. Scaling red 200 gives 230, and +10 on that gives 240.
        items.add(item("Warm", new EffectParam(warm.getArray()), new EffectParam(10)));
        ColorMatrix cool = new ColorMatrix();
        cool.setScale(0.85f, 1f, 1.2f, 1f);
        items.add(item("Cool", new EffectParam(cool.getArray())));
        return items;
    }

    private static EffectItem item(String name, EffectParam... steps) {
        EffectItem item = new EffectItem();
        item.setName(name);
        for (EffectParam step : steps) {
            item.addEffect(step);
        }
        return item;
    }
}
