package com.tordenor.util;

import android.graphics.Point;

/** A page's crop border as text: "x1,y1;x2,y2;..." (corners in picture pixels). */
public class BorderUtils {

    private BorderUtils() {
    }

    public static String toBorderString(Point[] points) {
        if (points == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Point p : points) {
            if (p == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(p.x).append(',').append(p.y);
        }
        return sb.toString();
    }
}
