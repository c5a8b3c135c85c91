/*
 * Plain mutable carrier for the values of one authentication request. Every field is public and
 * also has a matching getter and setter, so callers may use either form and both see the same
 * value. No value is checked or converted on the way in or out.
 */
package com.dorbetor.intecom.vtc.VTCModel;

public class AuthenRequestData {
    public String AccountName;

    public String Password;

    public int DeviceType;

    /**
     * AuthenType and SecureType are bytes, so setting them from an int needs an explicit cast, and
     * values above 127 wrap to negative.
     */
    public byte AuthenType;

    public byte SecureType;

    public String ServiceKey;

    public String SecureCode;

    public String ClientIP;
    /**
     * Starts at 0, as DeviceType does by the Java default; the String fields stay null until set.
     */
    public int ServiceID = 0;


    public void setAccountName(String accountName) {
        this.AccountName = accountName;
    }

    public String getAccountName() {
        return this.AccountName;
    }


    public void setPassword(String password) {
        this.Password = password;

    }

    public String getPassword() {
        return this.Password;
    }

    public void setDeviceType(int deviceType) {
        this.DeviceType = deviceType;

    }

    public int getDeviceType() {
        return this.DeviceType;
    }


    public void setAuthenType(byte authenType) {
        this.AuthenType = authenType;
    }

    public byte getAuthenType() {
        return this.AuthenType;
    }


    public void setSecureType(byte secureType) {
        this.SecureType = secureType;
    }

    public byte getSecureType() {
        return this.SecureType;
    }


    public void setServiceKey(String serviceKey) {
        this.ServiceKey = serviceKey;
    }

    public String getServiceKey() {
        return this.ServiceKey;
    }


    public void setSecureCode(String secureCode) {
        this.SecureCode = secureCode;

    }

    public String getSecureCode() {
        return this.SecureCode;
    }

    public void setClientIP(String clientIP) {
        this.ClientIP = clientIP;
    }

    public String getClientIP() {
        return this.ClientIP;
    }


    public void setServiceID(int serviceID) {
        this.ServiceID = serviceID;
    }

    public int getServiceID() {
        return this.ServiceID;
    }

}
