// Stand-in for the Tencent QQ Open SDK (com.tencent.tauth.IUiListener): the answer of a QQ login or share.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
