/*
 * Holds one set of authorization details (application, user, address, location, token, timing and
 * description strings, plus an int ttl and a long timestamp) as a mutable bean that Android can
 * pass between components as a Parcelable. writeToParcel and the Parcel constructor stream the
 * fourteen fields in one fixed order, and CREATOR links the two so Android can rebuild instances.
 * clone and cloneFrom copy every field through the setters, one into a new object and one into
 * this object.
 */
package com.cytavio.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthInfo implements Parcelable {

    private String appid;
    private String appname;
    private String actiontype;

    private String ip;
    private String location;
    private String token;
    private String username;
    private String authtype;

    private String serialNumber;
    private String dateTime;
    private String dec;

    private int ttl;
    private String appimg;

    //基础数据定点时间戳
    private long time;

    /**
     * Leaves every field at its Java default: null strings, and zero for ttl and time.
     */
    public AuthInfo() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. If a field is added,
     * removed or moved in one method but not the other, every later value lands in the wrong field
     * or is read as the wrong type.
     */
    public AuthInfo(Parcel in) {
        appid = in.readString();
        appname = in.readString();
        ip = in.readString();
        location = in.readString();
        token = in.readString();
        username = in.readString();
        authtype = in.readString();
        serialNumber = in.readString();
        dateTime = in.readString();
        ttl = in.readInt();
        appimg = in.readString();
        actiontype = in.readString();
        time = in.readLong();
        dec = in.readString();
    }

    /**
     * Builds the copy by hand through the setters rather than Object.clone, so the class needs no
     * Cloneable. All fourteen fields carry over, and the strings are shared, which is harmless
     * since they are immutable.
     */
    public AuthInfo clone() {
        AuthInfo copy = new AuthInfo();

        copy.setDateTime(this.dateTime);
        copy.setAppname(this.appname);
        copy.setUsername(this.username);
        copy.setToken(this.token);
        copy.setLocation(this.location);
        copy.setIp(this.ip);
        copy.setAuthtype(this.authtype);
        copy.setAppid(this.appid);
        copy.setSerialNumber(this.serialNumber);
        copy.setTtl(this.ttl);
        copy.setAppimg(this.appimg);
        copy.setActiontype(this.actiontype);
        copy.setTime(this.time);
        copy.setDec(this.dec);

        return copy;
    }

    /**
     * Overwrites all fourteen fields of this object with those of other, as an in-place form of
     * clone; a null other throws NullPointerException.
     */
    public void cloneFrom(AuthInfo other) {
        this.setDateTime(other.dateTime);
        this.setAppname(other.appname);
        this.setUsername(other.username);
        this.setToken(other.token);
        this.setLocation(other.location);
        this.setIp(other.ip);
        this.setAuthtype(other.authtype);
        this.setAppid(other.appid);
        this.setSerialNumber(other.serialNumber);
        this.setTtl(other.ttl);
        this.setAppimg(other.appimg);
        this.setActiontype(other.actiontype);
        this.setTime(other.time);
        this.setDec(other.dec);
    }




    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * This write order is the contract the Parcel constructor reads back: eight strings, ttl as
     * int, appimg and actiontype, time as long, and dec last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appid);
        dest.writeString(appname);
        dest.writeString(ip);
        dest.writeString(location);
        dest.writeString(token);
        dest.writeString(username);
        dest.writeString(authtype);
        dest.writeString(serialNumber);
        dest.writeString(dateTime);
        dest.writeInt(ttl);
        dest.writeString(appimg);
        dest.writeString(actiontype);
        dest.writeLong(time);
        dest.writeString(dec);
    }

    /**
     * Android needs this to recreate instances; createFromParcel delegates to the Parcel
     * constructor, and newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<AuthInfo> CREATOR = new Parcelable.Creator<AuthInfo>() {

        @Override
        public AuthInfo createFromParcel(Parcel source) {
            return new AuthInfo(source);
        }

        @Override
        public AuthInfo[] newArray(int size) {
            return new AuthInfo[size];
        }
    };

    public String getActiontype() {
        return actiontype;
    }

    public String getAppid() {
        return appid;
    }

    public String getAppimg() {
        return appimg;
    }

    public String getAppname() {
        return appname;
    }

    public String getAuthtype() {
        return authtype;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getDec() {
        return dec;
    }

    public String getIp() {
        return ip;
    }

    public String getLocation() {
        return location;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public long getTime() {
        return time;
    }

    public String getToken() {
        return token;
    }

    public int getTtl() {
        return ttl;
    }

    public String getUsername() {
        return username;
    }

    public void setActiontype(String actiontype) {
        this.actiontype = actiontype;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setAppimg(String appimg) {
        this.appimg = appimg;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public void setAuthtype(String authtype) {
        this.authtype = authtype;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * Unlike the other setters it returns this, so a call can be chained, as in new
     * AuthInfo().setDec(text).
     */
    public AuthInfo setDec(String dec) {
        this.dec = dec;
        return this;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Prints appid through ttl only; appimg, actiontype, time and dec do not appear in the text.
     */
    @Override
    public String toString() {
        return "PushInfo{" +
                "appid='" + appid + '\'' +
                ", appname='" + appname + '\'' +
                ", ip='" + ip + '\'' +
                ", location='" + location + '\'' +
                ", token='" + token + '\'' +
                ", username='" + username + '\'' +
                ", authtype='" + authtype + '\'' +
                ", serialNumber='" + serialNumber + '\'' +
                ", dateTime='" + dateTime + '\'' +
                ", ttl=" + ttl +
                '}';
    }
}
