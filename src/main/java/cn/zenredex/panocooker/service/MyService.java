/*
 * Downloads an APK through the system DownloadManager and opens the package installer once a
 * download-complete broadcast arrives. Each start command reads the app name and URL from the
 * intent, replaces any earlier receiver with a new one, and queues the download. The receiver
 * launches the installer and stops the service, whose onDestroy unregisters it.
 */
package cn.zenredex.panocooker.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;

public class MyService extends Service {
    private BroadcastReceiver receiver;
    private static String down_url;
    private String app_name;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 每次启动Service时都会调用该方法
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //获取应用名和下载地址
        app_name = intent.getStringExtra("App_Name");
        // down_url is static, so every instance of the service shares it; startDownload reads it
        // right after this assignment.
        down_url = intent.getStringExtra("url");

        // 注册一个广播，用于监听系统的下载完成事件。
        if (receiver != null) {
            // Repeated starts unregister the previous receiver so only one listens, and that one
            // uses the latest app_name.
            unregisterReceiver(receiver);
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 下载完成会要求安装
                Intent intent1 = new Intent(Intent.ACTION_VIEW);   //安装界面
                // An activity started from a Service context needs FLAG_ACTIVITY_NEW_TASK, since
                // there is no calling activity task to join.
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/download/" + app_name + ".apk")),
                        "application/vnd.android.package-archive");      //以数据,格式传递给下一个界面
                startActivity(intent1);                           //开启下一个界面
                // Stopping here leads to onDestroy, which unregisters this receiver.
                MyService.this.stopSelf();//安装界面打开后，关闭服务
            }
        };
        registerReceiver(receiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        startDownload();
        // With START_NOT_STICKY, the system does not restart the service if its process is killed.
        return START_NOT_STICKY;
    }

    /**
     * 开始下载
     */
    private void startDownload() {

        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        String downPath = down_url;

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downPath));
        // 指定下载路径和下载文件名

        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, app_name + ".apk");
        request.setMimeType("application/vnd.android.package-archive");
        // 下载完成后在通知栏显示提示
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION);

        // 将下载请求加入下载队列
        downloadManager.enqueue(request);
    }

    /**
     * 在service销毁时注销广播接收器
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

}
