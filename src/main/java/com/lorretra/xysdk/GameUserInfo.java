package com.lorretra.xysdk;

/**
 * 登录用户信息：登录成功后由 SdkState.syncGameUserInfo 填写，经 LoginCallbackListener.onLogin 交给游戏。
 */
public class GameUserInfo {

    /**
     * Bit 0: real-name verified; bit 1: no heartbeat (bits 2 and 3 of the server's "verifyid").
     */
    private int userflag;
    private String username;
    private String timestamp;
    private String sign;
    /**
     * birthday, authenticated, oversea, id_type and id have setters only. Nothing here reads them
     * back.
     */
    private String birthday;
    private boolean authenticated;
    private boolean oversea;
    private int id_type;
    private String id;

    public int getUserflag() {
        return userflag;
    }

    /**
     * The whole flag word is stored as given. A value of 1 sets verified and leaves the
     * no-heartbeat bit clear.
     */
    public void setUserflag(int userflag) {
        this.userflag = userflag;
    }

    /**
     * The verified bit: SdkState.syncGameUserInfo sets userflag from the login reply's verifyid, and
     * the ID screens (IDActivity, VerifySuccessTask, IdAuthFragment) set it to 1 after a successful check.
     */
    public boolean isRealNameAuth() {
        // Only bit 0 is tested: a userflag of 2 (no heartbeat alone) reads as not verified.
        return (userflag & 0x01) != 0;
    }

    public String getUsername() {
        return username;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public void setOversea(boolean oversea) {
        this.oversea = oversea;
    }

    public void setId_type(int id_type) {
        this.id_type = id_type;
    }

    public void setId(String id) {
        this.id = id;
    }
}
