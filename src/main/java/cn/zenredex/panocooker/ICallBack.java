/*
 * Callback pair that reports success with no result, or an error message.
 */
package cn.zenredex.panocooker;

public interface ICallBack {
    void onSuccess();
    void onFailed(String error);
}
