/*
 * Carries one purchase from the game into the SDK and, as a Parcelable, can travel in an Intent
 * between Activities. The Parcel constructor reads the twelve fields in exactly the order
 * writeToParcel writes them. Adding or moving a field means changing both methods together,
 * because a mismatch shifts every later value. amount and balance are plain ints that no method
 * here checks.
 */
package com.lorretra.xysdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 支付信息：由游戏填写后传给 XYSDK.showPayView。金额单位为分。
 */
public class PaymentInfo implements Parcelable {

    private String productName;
    private String productBody;
    /**
     * Price in cents, e.g. 600 for 6.00; the setter accepts any int, including zero or a negative
     * value.
     */
    private int amount;
    /**
     * GameActivity never sets it, so it stays 0 unless a caller sets it.
     */
    private int balance;
    private String customInfo;
    private String tradeno;
    private String roleId;
    private String roleLevel;
    private String roleName;
    private String serverId;
    private String serverName;
    /**
     * Optional; GameActivity leaves it unset, so it is written as null and read back as null.
     */
    private String vipLevel;

    public PaymentInfo() {
    }

    /**
     * Must read in the same order as writeToParcel; a string written as null comes back as null.
     */
    protected PaymentInfo(Parcel in) {
        productName = in.readString();
        productBody = in.readString();
        amount = in.readInt();
        balance = in.readInt();
        customInfo = in.readString();
        tradeno = in.readString();
        roleId = in.readString();
        roleLevel = in.readString();
        roleName = in.readString();
        serverId = in.readString();
        serverName = in.readString();
        vipLevel = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productName);
        dest.writeString(productBody);
        dest.writeInt(amount);
        dest.writeInt(balance);
        dest.writeString(customInfo);
        dest.writeString(tradeno);
        dest.writeString(roleId);
        dest.writeString(roleLevel);
        dest.writeString(roleName);
        dest.writeString(serverId);
        dest.writeString(serverName);
        dest.writeString(vipLevel);
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Android looks up CREATOR by name to rebuild instances, e.g. when a PaymentInfo extra is read
     * from an Intent.
     */
    public static final Parcelable.Creator<PaymentInfo> CREATOR = new Parcelable.Creator<PaymentInfo>() {
        @Override
        public PaymentInfo createFromParcel(Parcel in) {
            return new PaymentInfo(in);
        }

        @Override
        public PaymentInfo[] newArray(int size) {
            return new PaymentInfo[size];
        }
    };

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductBody() {
        return productBody;
    }

    public void setProductBody(String productBody) {
        this.productBody = productBody;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public String getCustomInfo() {
        return customInfo;
    }

    public void setCustomInfo(String customInfo) {
        this.customInfo = customInfo;
    }

    public String getTradeno() {
        return tradeno;
    }

    public void setTradeno(String tradeno) {
        this.tradeno = tradeno;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }
}
