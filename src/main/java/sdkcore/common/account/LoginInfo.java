/*
 * Plain mutable holder for a channel account's openId, user name, an int state and an extra
 * string. Nothing is validated; the fields stay null or 0 until they are set.
 */
package sdkcore.common.account;

/**
 * 渠道账号的登录信息
 */
public class LoginInfo {
    private String openId;
    private String userName;
    private int state;
    private String extra;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
