// Stand-in for the QQ open SDK's com.tencent.tauth.UiError (QQ sign-in service).
package com.tencent.tauth;

public class UiError {
    public String errorDetail;
}
