/*
 * Plain data holder for one home-screen tile: an image, a background color, a title and a leave
 * flag, each stored by a setter and returned unchanged by its getter.
 */
package hk.com.evvabex.ecwork.activity.home;

public class HomeContentItem {
    /**
     * Holds the int passed to setImage; the tile builders in this package pass drawable resource
     * ids here.
     */
    private int imageUrl;
    private int bgColor;
    private String title;
    private boolean leaveControl;

    public void setLeaveControl(boolean leaveControl) {
        this.leaveControl = leaveControl;
    }

    public boolean getLeaveControl()
    {
        return leaveControl;
    }

    public int getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }
    public int getBgColor() {
        return bgColor;
    }

    public void setImage(int image) {
        this.imageUrl = image;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }
}
