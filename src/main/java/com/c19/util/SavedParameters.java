package com.c19.util;

import java.io.Serializable;

/**
 * Login state saved to RMS so it can be restored at the next start.
 */
public class SavedParameters implements Serializable {
    private static final long serialVersionUID = -7438230960475263219L;
    private String loginSocial;
    private String sid;

    public SavedParameters() {
        super();
    }

    public String getLoginSocial() {
        return loginSocial;
    }

    public void setLoginSocial(String loginSocial) {
        this.loginSocial = loginSocial;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
