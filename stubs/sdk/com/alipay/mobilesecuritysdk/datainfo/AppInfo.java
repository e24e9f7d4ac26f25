// Stand-in for the Alipay security SDK's com.alipay.mobilesecuritysdk.datainfo.AppInfo: a holder of an
// installed app's package name.
package com.alipay.mobilesecuritysdk.datainfo;

public class AppInfo {
    private String pkgName;

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }
}
