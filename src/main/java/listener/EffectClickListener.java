package listener;

import effect.EffectItem;
import model.CollageImage;

/** A tap on a preset filter's preview. */
public interface EffectClickListener {
    void onEffectClick(CollageImage item, EffectItem effect, int position);
}
