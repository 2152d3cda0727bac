// Stand-in for com.migration.MigrationManager (a private data-migration library, not served): backs
// up the app's databases, preferences and files into one zip (MigrationStore) and restores them.
// start(ctx, cb) runs a restore for a SimpleRestoreCallback, a backup for a SimpleMigrationCallback,
// and only the storage check for a plain MigrationCallback. Work runs on a worker thread; callbacks
// come on the main thread.
package com.migration;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.migration.callback.MigrationCallback;
import com.migration.callback.adapter.SimpleMigrationCallback;
import com.migration.callback.adapter.SimpleRestoreCallback;
import com.migration.data.MigrationStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class MigrationManager {
    private static final String[] DATA_DIRS = {"databases", "shared_prefs", "files"};
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile boolean backupCancelled;
    private static volatile boolean restoreCancelled;

    public static void start(Context context, final MigrationCallback callback) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (callback instanceof SimpleRestoreCallback) {
                    restore(app, (SimpleRestoreCallback) callback);
                } else if (callback instanceof SimpleMigrationCallback) {
                    backup(app, (SimpleMigrationCallback) callback);
                } else {
                    final long size = dataSize(app);
                    final long available = availableSpace();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onAvailableStorageResult(available > size, size, available);
                        }
                    });
                }
            }
        }, "migration").start();
    }

    public static void cancelBackup() {
        backupCancelled = true;
    }

    public static void cancelRestore() {
        restoreCancelled = true;
    }

    public static boolean hasZipFile() {
        File zip = MigrationStore.getZipFile();
        return zip.isFile() && zip.length() > 0;
    }

    private static void post(Runnable r) {
        MAIN.post(r);
    }

    private static File dataDir(Context context) {
        return context.getDataDir();
    }

    private static List<File> dataFiles(Context context) {
        List<File> out = new ArrayList<>();
        for (String dir : DATA_DIRS) {
            collect(new File(dataDir(context), dir), out);
        }
        return out;
    }

    private static void collect(File f, List<File> out) {
        if (f.isDirectory()) {
            File[] children = f.listFiles();
            if (children != null) {
                for (File c : children) {
                    collect(c, out);
                }
            }
        } else if (f.isFile()) {
            out.add(f);
        }
    }

    private static long dataSize(Context context) {
        long size = 0;
        for (File f : dataFiles(context)) {
            size += f.length();
        }
        return size;
    }

    private static long availableSpace() {
        File dir = new File(MigrationStore.getMigrationPath());
        dir.mkdirs();
        File probe = dir.exists() ? dir : dir.getParentFile();
        return probe != null ? probe.getUsableSpace() : 0L;
    }

    private static void backup(Context context, final SimpleMigrationCallback cb) {
        backupCancelled = false;
        final List<File> files = dataFiles(context);
        final long size = dataSize(context);
        final long available = availableSpace();
        final boolean enough = available > size;
        post(new Runnable() {
            @Override
            public void run() {
                cb.onAvailableStorageResult(enough, size, available);
            }
        });
        if (files.isEmpty()) {
            post(new Runnable() {
                @Override
                public void run() {
                    cb.onDataEmpty();
                }
            });
            return;
        }
        if (!enough) {
            return;
        }
        File zip = MigrationStore.getZipFile();
        zip.getParentFile().mkdirs();
        String base = dataDir(context).getAbsolutePath() + File.separator;
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            long done = 0;
            for (File f : files) {
                if (backupCancelled) {
                    break;
                }
                out.putNextEntry(new ZipEntry(f.getAbsolutePath().substring(base.length())));
                try (InputStream in = new FileInputStream(f)) {
                    copy(in, out);
                }
                out.closeEntry();
                done += f.length();
                final double percent = size > 0 ? done * 100.0 / size : 100.0;
                post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onProgress(percent);
                    }
                });
            }
        } catch (final IOException e) {
            zip.delete();
            post(new Runnable() {
                @Override
                public void run() {
                    cb.onError(e);
                }
            });
            return;
        }
        if (backupCancelled) {
            zip.delete();
            post(new Runnable() {
                @Override
                public void run() {
                    cb.onCancel();
                }
            });
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess();
            }
        });
    }

    private static void restore(Context context, final SimpleRestoreCallback cb) {
        restoreCancelled = false;
        File zip = MigrationStore.getZipFile();
        if (!hasZipFile()) {
            post(new Runnable() {
                @Override
                public void run() {
                    cb.onDataEmpty();
                }
            });
            return;
        }
        long total = 0;
        try (ZipFile zf = new ZipFile(zip)) {
            java.util.Enumeration<? extends ZipEntry> en = zf.entries();
            while (en.hasMoreElements()) {
                total += Math.max(0, en.nextElement().getSize());
            }
        } catch (final IOException e) {
            post(new Runnable() {
                @Override
                public void run() {
                    cb.onError(e);
                }
            });
            return;
        }
        final boolean enough = dataDir(context).getUsableSpace() > total;
        post(new Runnable() {
            @Override
            public void run() {
                cb.onStorageChecked(enough);
            }
        });
        if (!enough) {
            return;
        }
        File base = dataDir(context);
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry e;
            long done = 0;
            while ((e = in.getNextEntry()) != null && !restoreCancelled) {
                File target = new File(base, e.getName());
                if (!target.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator)) {
                    continue; // entry outside the data folder
                }
                if (e.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    done += copy(in, out);
                }
                final double percent = total > 0 ? Math.min(100.0, done * 100.0 / total) : 100.0;
                post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onProgress(percent);
                    }
                });
            }
        } catch (final IOException ex) {
            post(new Runnable() {
                @Override
                public void run() {
                    cb.onError(ex);
                }
            });
            return;
        }
        if (restoreCancelled) {
            post(new Runnable() {
                @Override
                public void run() {
                    cb.onCancel();
                }
            });
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess();
            }
        });
    }

    private static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
            total += n;
        }
        return total;
    }
}
