package hk.com.evvabex.ecwork.activity.specialoffer;

/**
 * One special-offer card: an image address and its title.
 */
public class SpecialOfferContentItem {
    private String image;
    private String title;

    public void setImage(String image) {
        this.image = image;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
