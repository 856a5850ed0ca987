/*
 * Holds a user's current batch and two Boolean switches, AlphaUser and eenrollmentControl, all
 * nullable.
 */
package hk.com.evvabex.ecwork.activity.enrollment;

public class Enrollment_User {
    private String currentBatch;
    private Boolean AlphaUser;
    private Boolean eenrollmentControl;

    public String getCurrentBatch() {
        return currentBatch;
    }

    public void setCurrentBatch(String currentBatch) {
        this.currentBatch = currentBatch;
    }

    /**
     * Returns null when unset, and unboxing null in a condition throws NullPointerException.
     */
    public Boolean getAlphaUser() {
        return AlphaUser;
    }

    public void setAlphaUser(Boolean alphaUser) {
        // The field and parameter names differ only in case, so no this. is needed.
        AlphaUser = alphaUser;
    }

    public Boolean getEenrollmentControl() {
        return eenrollmentControl;
    }

    public void setEenrollmentControl(Boolean eenrollmentControl) {
        this.eenrollmentControl = eenrollmentControl;
    }
}
