// Stand-in for com.youth.banner.Transformer (banner library, not served): the page animations a
// Banner can use (setBannerAnimation).
package com.youth.banner;

import android.support.v4.view.ViewPager;

import com.youth.banner.transformer.AlphaPageTransformer;
import com.youth.banner.transformer.DefaultTransformer;

public class Transformer {
    public static final Class<? extends ViewPager.PageTransformer> Default = DefaultTransformer.class;
    public static final Class<? extends ViewPager.PageTransformer> Alpha = AlphaPageTransformer.class;
}
