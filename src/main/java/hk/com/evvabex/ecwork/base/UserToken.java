package hk.com.evvabex.ecwork.base;

public class UserToken {
    /**
     * Static: every instance shares one token, and each constructor call resets it to empty.
     */
    private static String token;

    public UserToken() {
        this.token = "";
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
