package hk.com.evvabex.ecwork.base;

public class UserToken {
    /**
     * Static: every instance shares one token, empty until one is set.
     */
    private static String token = "";

    public UserToken() {
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
