/*
 * Holds one photo's filter settings as plain int fields, copies and compares them field by field,
 * and flattens them into a Parcel as one int array. copyFrom and differsFrom cover the same eight
 * settings and leave id out. The parcel form carries all nine values, so writeToParcel and CREATOR
 * must keep the same order.
 */
package com.bramerel.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicInteger;

/** One photo's filter settings: chosen texture and overlay, their strengths and adjustments. */
public class Parameter implements Parcelable {
    /** Gives each photo's settings a new id when its source changes. */
    public static AtomicInteger idCounter = new AtomicInteger();

    /**
     * Only setId and the parcel change id, since copyFrom, reset and differsFrom skip it; copying
     * settings between photos keeps each photo's own id.
     */
    public int id;
    public int filterId;
    public int textureIndex;
    public int overlayIndex;
    /**
     * These 255 defaults are also what reset restores, because it copies a freshly built instance.
     */
    public int overlayAlpha = 255;
    public int textureAlpha = 255;
    public int beautyAlpha = 255;
    public int primaryAdjust;
    public int secondaryAdjust;

    public Parameter() {
    }

    /**
     * Copies only the settings, so the new object's id stays 0 unless setId is called.
     */
    public Parameter(Parameter other) {
        copyFrom(other);
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFilterId() {
        return filterId;
    }

    /** Back to no texture, no overlay, full strength and no adjustment; the id stays. */
    public void reset() {
        copyFrom(new Parameter());
    }

    public void copyFrom(Parameter other) {
        filterId = other.filterId;
        textureIndex = other.textureIndex;
        overlayIndex = other.overlayIndex;
        overlayAlpha = other.overlayAlpha;
        textureAlpha = other.textureAlpha;
        beautyAlpha = other.beautyAlpha;
        primaryAdjust = other.primaryAdjust;
        secondaryAdjust = other.secondaryAdjust;
    }

    /** Whether any setting copyFrom copies differs. */
    public boolean differsFrom(Parameter other) {
        return filterId != other.filterId || textureIndex != other.textureIndex || overlayIndex != other.overlayIndex
                || overlayAlpha != other.overlayAlpha || textureAlpha != other.textureAlpha || beautyAlpha != other.beautyAlpha
                || primaryAdjust != other.primaryAdjust || secondaryAdjust != other.secondaryAdjust;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Nine ints in a fixed order that createFromParcel reads back by index. A new field must
        // be added at the same position in both places.
        out.writeIntArray(new int[]{id, filterId, textureIndex, overlayIndex, overlayAlpha, textureAlpha, beautyAlpha, primaryAdjust, secondaryAdjust});
    }

    public static final Creator<Parameter> CREATOR = new Creator<Parameter>() {
        @Override
        public Parameter createFromParcel(Parcel in) {
            // v[0] to v[8] mirror the write order, starting with id; a shorter array would throw
            // on indexing.
            int[] v = in.createIntArray();
            Parameter p = new Parameter();
            p.id = v[0];
            p.filterId = v[1];
            p.textureIndex = v[2];
            p.overlayIndex = v[3];
            p.overlayAlpha = v[4];
            p.textureAlpha = v[5];
            p.beautyAlpha = v[6];
            p.primaryAdjust = v[7];
            p.secondaryAdjust = v[8];
            return p;
        }

        @Override
        public Parameter[] newArray(int size) {
            return new Parameter[size];
        }
    };
}
