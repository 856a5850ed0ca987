// Stand-in for autoimageslider's IndicatorAnimations (com.github.smarteist:autoimageslider 1.3.x, not
// served by any registry): the one constant the code uses. The stand-in SliderView draws no
// indicator.
package com.smarteist.autoimageslider;

public enum IndicatorAnimations {
    WORM
}
