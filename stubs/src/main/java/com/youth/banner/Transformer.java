// Stand-in for youth Banner's com.youth.banner.Transformer (library not served): the page-change effects that
// Banner.setBannerAnimation takes. Only the one the app uses is here.
package com.youth.banner;

import android.support.v4.view.ViewPager;

import com.youth.banner.transformer.DepthPageTransformer;

public class Transformer {
    public static final Class<? extends ViewPager.PageTransformer> DepthPage = DepthPageTransformer.class;
}
