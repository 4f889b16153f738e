package model;

import android.graphics.Bitmap;

import effect.EffectItem;

/** A filter preview: the thumbnail and the filter it shows. */
public class FilterThumbnail {
    public Bitmap bitmap;
    public EffectItem effect;
}
