package hk.com.evvabex.ecwork.utils;

import hk.com.evvabex.ecwork.activity.home.HomeSpacesItemDecoration;

/**
 * The spacing of HomeSpacesItemDecoration (space on both sides and below every item, and above the
 * first). The second value is not used.
 */
public class GridSpacingItemDecoration extends HomeSpacesItemDecoration {

    public GridSpacingItemDecoration(int space, int unused) {
        super(space);
    }
}
