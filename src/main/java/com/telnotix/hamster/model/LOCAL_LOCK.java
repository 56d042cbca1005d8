/*
 * Plain holder that LockManager reads and writes whole. Its defaults, empty strings and false,
 * match what LockManager returns for keys never saved, so a new object and an unset lock look
 * alike. Changing it saves nothing until it goes back through saveLocalLock.
 */
package com.telnotix.hamster.model;

/**
 * The gesture lock kept on this device: the server it was set for, its pattern, whether it is on
 * and whether fingerprint unlocking is on.
 */
public class LOCAL_LOCK {

    private String api = "";
    private String password = "";
    private boolean is_lock;
    private boolean is_finger_open;

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isIs_lock() {
        return is_lock;
    }

    public void setIs_lock(boolean is_lock) {
        this.is_lock = is_lock;
    }

    public boolean isIs_finger_open() {
        return is_finger_open;
    }

    public void setIs_finger_open(boolean is_finger_open) {
        this.is_finger_open = is_finger_open;
    }
}
