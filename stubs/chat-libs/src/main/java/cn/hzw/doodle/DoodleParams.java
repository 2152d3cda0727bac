// Part of the cn.hzw.doodle stand-in (Doodle library, JitPack only, not served): the options a doodle screen is
// opened with, under the short field names the chat code uses: d draw outside the picture,
// e delay (ms) before panels hide, f zoomer scale, g full screen, h paint size in pixels (0 = use i),
// i paint size in units, j min scale, k max scale, l paint colour, m items can be scaled,
// n most items allowed (0 = no limit).
package cn.hzw.doodle;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

public class DoodleParams implements Parcelable {
    public boolean d;
    public long e = 800;
    public float f = 2.5f;
    public boolean g;
    public float h = -1;
    public float i = 6;
    public float j = 0.25f;
    public float k = 5f;
    public int l = Color.RED;
    public boolean m = true;
    public int n;

    public DoodleParams() {
    }

    protected DoodleParams(Parcel in) {
        d = in.readInt() != 0;
        e = in.readLong();
        f = in.readFloat();
        g = in.readInt() != 0;
        h = in.readFloat();
        i = in.readFloat();
        j = in.readFloat();
        k = in.readFloat();
        l = in.readInt();
        m = in.readInt() != 0;
        n = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(d ? 1 : 0);
        out.writeLong(e);
        out.writeFloat(f);
        out.writeInt(g ? 1 : 0);
        out.writeFloat(h);
        out.writeFloat(i);
        out.writeFloat(j);
        out.writeFloat(k);
        out.writeInt(l);
        out.writeInt(m ? 1 : 0);
        out.writeInt(n);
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
