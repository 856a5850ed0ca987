package hk.com.evvabex.ecwork.activity.home;

/**
 * One page of the home image slider, holding the address of its picture.
 */
public class HomeSliderItem {
    private String imageUrl;

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
