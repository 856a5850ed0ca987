// Stand-in for autoimageslider's SliderAnimations (com.github.smarteist:autoimageslider 1.3.x, not
// served by any registry): the one constant the code uses. The stand-in SliderView pages with the
// plain ViewPager slide.
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
