// Part of the cn.hzw.doodle stand-in (Doodle library, JitPack only, not served): the options a doodle screen is
// opened with: draw outside the picture, delay (ms) before panels hide, zoomer scale, full screen,
// paint size in pixels (0 = use the size in units), paint size in units, min and max scale, paint
// colour, items can be scaled, most items allowed (mMaxPaintCount, 0 = no limit).
package cn.hzw.doodle;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

public class DoodleParams implements Parcelable {
    public boolean mIsDrawableOutside;
    public long mChangePanelVisibilityDelay = 800;
    public float mZoomerScale = 2.5f;
    public boolean mIsFullScreen;
    public float mPaintPixelSize = -1;
    public float mPaintUnitSize = 6;
    public float mMinScale = 0.25f;
    public float mMaxScale = 5f;
    public int mPaintColor = Color.RED;
    public boolean mSupportScaleItem = true;
    public int mMaxPaintCount;

    public DoodleParams() {
    }

    protected DoodleParams(Parcel in) {
        mIsDrawableOutside = in.readInt() != 0;
        mChangePanelVisibilityDelay = in.readLong();
        mZoomerScale = in.readFloat();
        mIsFullScreen = in.readInt() != 0;
        mPaintPixelSize = in.readFloat();
        mPaintUnitSize = in.readFloat();
        mMinScale = in.readFloat();
        mMaxScale = in.readFloat();
        mPaintColor = in.readInt();
        mSupportScaleItem = in.readInt() != 0;
        mMaxPaintCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mIsDrawableOutside ? 1 : 0);
        out.writeLong(mChangePanelVisibilityDelay);
        out.writeFloat(mZoomerScale);
        out.writeInt(mIsFullScreen ? 1 : 0);
        out.writeFloat(mPaintPixelSize);
        out.writeFloat(mPaintUnitSize);
        out.writeFloat(mMinScale);
        out.writeFloat(mMaxScale);
        out.writeInt(mPaintColor);
        out.writeInt(mSupportScaleItem ? 1 : 0);
        out.writeInt(mMaxPaintCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DoodleParams> CREATOR = new Creator<DoodleParams>() {
        @Override
        public DoodleParams createFromParcel(Parcel in) {
            return new DoodleParams(in);
        }

        @Override
        public DoodleParams[] newArray(int size) {
            return new DoodleParams[size];
        }
    };
}
