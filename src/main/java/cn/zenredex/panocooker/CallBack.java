package cn.zenredex.panocooker;

/**
 * 回调接口数据
 *
 */
public interface CallBack {
    //成功的话回调
    void onSuccess(String e);

    //失败的话回调
    void onFailed(String e);
}
