/*
 * Background service that runs a Timer task ten seconds after creation and then every thirty
 * seconds. Each run reloads all files through FilePool and then prunes stored paths whose files
 * are gone. The timer is created in onCreate and cancelled in onDestroy. Binding is not offered,
 * so the service must be started rather than bound.
 */
package hpl.kivii.choosefile.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import hpl.kivii.choosefile.db.FileDao;
import hpl.kivii.choosefile.db.FilePool;
import hpl.kivii.choosefile.util.L;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 文件扫描服务
 */
public class FileScannerService extends Service {

    /**
     * Timer delays are in milliseconds: 10 s before the first run and 30 s between runs.
     */
    private static final long DELAY = 10L * 1000L;
    private static final long PERIOD = 30L * 1000L;

    private Timer mTimer;

    @Override
    public void onCreate() {
        if(mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread; the reload finishes before the prune starts
                    // because both run in sequence in one task.
                    new FilePool(getApplicationContext()).loadAllFiles();
                    checkDeleteFiles();
                }
            }, DELAY, PERIOD);
        }
    }

    @Override
    public void onDestroy() {
        if(mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind to this service.
        return null;
    }

    /**
     * 删除已经不存在的文件路径
     */
    private void checkDeleteFiles() {
        FileDao dao = new FileDao(this);
        ArrayList<String> paths = dao.loadAllPath();

        L.i("check deleted files, file length: " + paths.size());

        for(String path : paths) {
            File file = new File(path);
            // Paths that are missing, are not regular files, or are empty are deleted from the
            // store; this matches the scanner's filter, which also drops empty files.
            if(!file.exists() || !file.isFile() || file.length() == 0) {
                L.i("check deleted files, file not exists: " + path);
                dao.delete(path);
            }
        }
    }
}
