package listener;

import effect.EffectItem;
import model.FilterThumbnail;

/** A tap on a preset filter's preview. */
public interface EffectClickListener {
    void onEffectClick(FilterThumbnail item, EffectItem effect, int position);
}
