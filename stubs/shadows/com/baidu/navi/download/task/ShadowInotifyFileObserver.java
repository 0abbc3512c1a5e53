// Host stand-in for the device's file watching (inotify behind android.os.FileObserver), on the
// JVM's WatchService. Robolectric's own reports every file that appears as CREATE; the device
// reports a file renamed within the folder as MOVED_TO (here: a file came in as another left in
// the same batch) and a new file as CREATE, and CLOSE_WRITE when the writer closes it (here: once
// a created or written file has not changed for a poll). Events go to onEvent on the watcher's own thread, as on the device.
package com.baidu.navi.download.task;

import android.os.FileObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@Implements(FileObserver.class)
public class ShadowInotifyFileObserver {
    @RealObject
    private FileObserver real;
    private File dir;
    private int mask;
    private volatile WatchService watcher;

    @Implementation
    protected void __constructor__(String path, int mask) {
        this.dir = new File(path);
        this.mask = mask;
    }

    @Implementation
    protected void __constructor__(String path) {
        __constructor__(path, FileObserver.ALL_EVENTS);
    }

    @Implementation
    protected void __constructor__(File file, int mask) {
        __constructor__(file.getPath(), mask);
    }

    @Implementation
    protected void __constructor__(List<File> files, int mask) {
        __constructor__(files.get(0).getPath(), mask);
    }

    @Implementation
    protected synchronized void startWatching() {
        if (watcher != null || !dir.isDirectory()) {
            return;
        }
        try {
            final WatchService ws = FileSystems.getDefault().newWatchService();
            dir.toPath().register(ws, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY,
                    StandardWatchEventKinds.ENTRY_DELETE);
            watcher = ws;
            Thread t = new Thread(new Runnable() {
                public void run() {
                    watch(ws);
                }
            }, "FileObserver " + dir);
            t.setDaemon(true);
            t.start();
        } catch (IOException e) {
            watcher = null;
        }
    }

    @Implementation
    protected synchronized void stopWatching() {
        if (watcher != null) {
            try {
                watcher.close();
            } catch (IOException e) {
                // closed already
            }
            watcher = null;
        }
    }

    @Implementation
    protected void finalize() {
        stopWatching();
    }

    private void watch(WatchService ws) {
        Map<String, Long> open = new HashMap<String, Long>(); // written file -> length seen last
        while (ws == watcher) {
            WatchKey key;
            try {
                key = ws.poll(200, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                return;
            }
            if (key == null) {
                for (Iterator<Map.Entry<String, Long>> it = open.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<String, Long> e = it.next();
                    File f = new File(dir, e.getKey());
                    if (!f.exists()) {
                        it.remove();
                    } else if (f.length() == e.getValue()) {
                        it.remove();
                        send(FileObserver.CLOSE_WRITE, e.getKey());
                    } else {
                        e.setValue(f.length());
                    }
                }
                continue;
            }
            List<WatchEvent<?>> events = key.pollEvents();
            boolean renamed = false; // a file left and one came in at once: a rename
            for (WatchEvent<?> event : events) {
                renamed |= event.kind() == StandardWatchEventKinds.ENTRY_DELETE;
            }
            for (WatchEvent<?> event : events) {
                if (!(event.context() instanceof Path)) {
                    continue;
                }
                String name = event.context().toString();
                File f = new File(dir, name);
                if (event.kind() == StandardWatchEventKinds.ENTRY_CREATE) {
                    if (renamed) {
                        send(FileObserver.MOVED_TO, name);
                    } else {
                        open.put(name, f.length());
                        send(FileObserver.CREATE, name);
                    }
                } else if (event.kind() == StandardWatchEventKinds.ENTRY_MODIFY) {
                    if (f.isFile()) {
                        open.put(name, -1L);
                        send(FileObserver.MODIFY, name);
                    }
                } else if (event.kind() == StandardWatchEventKinds.ENTRY_DELETE) {
                    open.remove(name);
                    send(FileObserver.DELETE, name);
                }
            }
            if (!key.reset()) {
                return;
            }
        }
    }

    private void send(int event, String name) {
        if ((mask & event) != 0) {
            real.onEvent(event, new File(dir, name).getPath());
        }
    }
}
