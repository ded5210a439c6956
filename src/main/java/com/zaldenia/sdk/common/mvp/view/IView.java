package com.zaldenia.sdk.common.mvp.view;

/**
 * Receives the outcome of an SDK server call.
 */
public interface IView {
    void dismissDialog();

    void onCompleted(String data);

    void noNetwork(String cancelCode);

    void failData(int errorCode, String message, String cancelCode);

    void onSuccueesData(int code, String message, Object data, String cancelCode);
}
