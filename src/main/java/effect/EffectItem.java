package effect;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import param.EffectParam;

/** A named photo filter: its steps run in order on the bitmap. */
public class EffectItem {
    private final List<EffectParam> params = new ArrayList<>();
    private String name = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addEffect(EffectParam param) {
        params.add(param);
    }

    /** Filters the mutable bitmap in place and returns it. */
    public Bitmap apply(Bitmap bitmap) {
        for (EffectParam param : params) {
            param.apply(bitmap);
        }
        return bitmap;
    }
}
