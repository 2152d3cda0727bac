/*
 * Manages two emotion packages: a built-in one made from the EMOJI_CODE_POINTS table, and a custom
 * one whose images are copied under the app's files directory and listed in a Gson JSON index
 * beside them. Disk work runs on the Bolts background executor, and every callback then fires on
 * the UI thread; loadEmotionPackages and the emoji branch of loadEmotionList answer synchronously
 * on the caller's thread. Custom emotions are keyed by the MD5 hex of the image bytes, which
 * checkCanAdd compares to refuse duplicates and addToStickers uses as the file name. addToStickers
 * applies none of the size, count or duplicate checks itself, so those limits hold only when
 * checkCanAdd is consulted first.
 */
package com.nordevan.pellaro.emotion.manager;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordevan.pellaro.emotion.model.Emotion;
import com.nordevan.pellaro.emotion.model.EmotionPackage;
import com.nordevan.pellaro.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 表情管理：表情包列表（"1" 系统表情，"2" 自定义表情），各包的表情列表，
 * 自定义表情的添加（从聊天图片）和删除。自定义表情的图片和索引保存在应用的文件目录下.
 */
public class EmotionManager {

    private static final String TAG = "EmotionManager";
    /**
     * Package identifiers; loadEmotionList treats only "1" specially and reads the custom index
     * for any other id.
     */
    public static final String PACKAGE_ID_EMOJI = "1";
    public static final String PACKAGE_ID_CUSTOM = "2";
    /**
     * 自定义表情最多数量.
     */
    public static final int MAX_CUSTOM_COUNT = 300;
    /**
     * 自定义表情图片最大字节数.
     */
    public static final long MAX_CUSTOM_FILE_SIZE = 2 * 1024 * 1024;
    /**
     * The index file sits in the emotion directory beside the custom image directory, not inside
     * it, so the mkdirs of custom in checkAssetsCopy also creates the index's parent.
     */
    private static final String DIR_EMOTION = "emotion";
    private static final String DIR_CUSTOM = "custom";
    private static final String CONFIG_CUSTOM = "custom_emotions.json";
    /**
     * 系统表情（Unicode）.
     */
    private static final int[] EMOJI_CODE_POINTS = {
            0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606, 0x1F609, 0x1F60A, 0x1F60B,
            0x1F60E, 0x1F60D, 0x1F618, 0x1F617, 0x1F619, 0x1F61A, 0x1F642, 0x1F917, 0x1F914, 0x1F610,
            0x1F611, 0x1F636, 0x1F644, 0x1F60F, 0x1F623, 0x1F625, 0x1F62E, 0x1F910, 0x1F62F, 0x1F62A,
            0x1F62B, 0x1F634, 0x1F60C, 0x1F61B, 0x1F61C, 0x1F61D, 0x1F612, 0x1F613, 0x1F614, 0x1F615,
            0x1F643, 0x1F632, 0x1F641, 0x1F616, 0x1F61E, 0x1F61F, 0x1F624, 0x1F622, 0x1F62D, 0x1F626,
            0x1F627, 0x1F628, 0x1F629, 0x1F62C, 0x1F630, 0x1F631, 0x1F633, 0x1F635, 0x1F621, 0x1F620,
            0x1F637, 0x1F912, 0x1F915, 0x1F607, 0x1F913, 0x1F608, 0x1F47B, 0x1F480, 0x1F44D, 0x1F44E,
            0x1F44F, 0x1F64F, 0x1F44C, 0x1F44B, 0x1F4AA, 0x1F389, 0x1F381, 0x1F339, 0x1F494, 0x1F525
    };

    /**
     * Created lazily inside the synchronized getInstance, so concurrent first calls share one
     * instance.
     */
    private static EmotionManager instance;
    /**
     * Serializes the read-modify-write of the JSON index in addToStickers and deleteEmotions, so
     * two updates cannot drop each other's entries; checkCanAdd reads without it.
     */
    private final Object lock = new Object();

    public interface AssetCopyCallback {
        /**
         * @param state 0 成功, 1 失败
         */
        void onResult(int state);
    }

    public interface DeleteCallback {
        void onDeleteFailed();

        void onDeleteSuccess(List<Emotion> emotions);
    }

    public interface EmotionAddCallback {
        void onCheckResult(boolean canAdd);
    }

    public interface EmotionAddListener {
        void onAddFail();

        void onAddSuccess(Emotion emotion);
    }

    public interface EmotionLoadCallback {
        void onLoading();

        void onFailed(Exception e);

        void onSuccess(List<Emotion> emotions);
    }

    public interface EmotionPackageLoadListener {
        void onLoading();

        void onFailed(Exception e);

        void onSuccess(List<EmotionPackage> emotionPackages);
    }

    private EmotionManager() {
    }

    public static synchronized EmotionManager getInstance() {
        if (instance == null) {
            instance = new EmotionManager();
        }
        return instance;
    }

    private static File getEmotionDir(Context context) {
        return new File(context.getApplicationContext().getFilesDir(), DIR_EMOTION);
    }

    private static File getCustomDir(Context context) {
        return new File(getEmotionDir(context), DIR_CUSTOM);
    }

    private static File getCustomConfig(Context context) {
        return new File(getEmotionDir(context), CONFIG_CUSTOM);
    }

    /**
     * 准备表情目录（系统表情不需要拷贝资源文件）.
     */
    public void checkAssetsCopy(final Context context, final AssetCopyCallback callback) {
        // Reports 0 when the custom image directory already exists or mkdirs creates it with its
        // parents, otherwise 1; a faulted task is also reported as 1.
        Task.call(new Callable<Integer>() {
            @Override
            public Integer call() {
                File dir = getCustomDir(context);
                return (dir.exists() || dir.mkdirs()) ? 0 : 1;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Integer, Void>() {
            @Override
            public Void then(Task<Integer> task) {
                if (callback != null) {
                    callback.onResult(task.isFaulted() || task.getResult() == null ? 1 : task.getResult());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 加载表情包列表.
     */
    public void loadEmotionPackages(Context context, final EmotionPackageLoadListener listener) {
        // Synchronous: onLoading and onSuccess run on the caller's thread and onFailed is never
        // called; the list always holds the emoji package first, then the custom package.
        if (listener != null) {
            listener.onLoading();
        }
        List<EmotionPackage> packages = new ArrayList<>();
        EmotionPackage emoji = new EmotionPackage();
        emoji.setIdentifier(PACKAGE_ID_EMOJI);
        emoji.setType(EmotionPackage.TYPE_EMOJI);
        emoji.setViewType(EmotionPackage.VIEW_TYPE_TEXT);
        // The first code point of the table, as a string, serves as the emoji package's title.
        emoji.setTitleImageName(new String(Character.toChars(EMOJI_CODE_POINTS[0])));
        packages.add(emoji);
        EmotionPackage custom = new EmotionPackage();
        custom.setIdentifier(PACKAGE_ID_CUSTOM);
        custom.setType(EmotionPackage.TYPE_CUSTOM);
        custom.setViewType(EmotionPackage.VIEW_TYPE_IMAGE);
        // The custom package carries the absolute image directory and index paths from
        // getCustomDir and getCustomConfig.
        custom.setImageDirPath(getCustomDir(context).getAbsolutePath());
        custom.setConfigFullPath(getCustomConfig(context).getAbsolutePath());
        packages.add(custom);
        if (listener != null) {
            listener.onSuccess(packages);
        }
    }

    /**
     * 加载某个表情包中的表情.
     */
    public void loadEmotionList(final Context context, final String packageId, final EmotionLoadCallback callback) {
        if (callback != null) {
            callback.onLoading();
        }
        // The emoji list is built in memory and delivered at once; every other id reads the custom
        // index in the background.
        if (PACKAGE_ID_EMOJI.equals(packageId)) {
            if (callback != null) {
                callback.onSuccess(buildEmojiList());
            }
            return;
        }
        Task.call(new Callable<List<Emotion>>() {
            @Override
            public List<Emotion> call() throws Exception {
                return readCustomEmotions(context);
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<Emotion>, Void>() {
            @Override
            public Void then(Task<List<Emotion>> task) {
                if (callback == null) {
                    return null;
                }
                if (task.isFaulted()) {
                    // Read errors and JSON parse errors from readCustomEmotions arrive here as the
                    // task's fault.
                    callback.onFailed(task.getError());
                } else {
                    callback.onSuccess(task.getResult());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Builds one Emotion per table entry, in table order. Character.toChars yields a surrogate
     * pair for code points above 0xFFFF, and the image name is the lowercase hex, so 0x1F600
     * becomes "1f600".
     */
    private List<Emotion> buildEmojiList() {
        List<Emotion> list = new ArrayList<>();
        for (int codePoint : EMOJI_CODE_POINTS) {
            String value = new String(Character.toChars(codePoint));
            Emotion emotion = new Emotion();
            emotion.setType(Emotion.EMOTION_NORMAL);
            emotion.setIdentifier(value);
            emotion.setValueString(value);
            emotion.setImageName(Integer.toHexString(codePoint));
            list.add(emotion);
        }
        return list;
    }

    /**
     * 能否添加为自定义表情：文件存在、是图片、不超过大小和数量限制、还没有添加过.
     */
    public void checkCanAdd(final Context context, final String filePath, final EmotionAddCallback callback) {
        Task.call(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Checks run cheapest first: path, file and size, image bounds, count, then the
                // MD5 scan; the first failing one returns false. A file of exactly
                // MAX_CUSTOM_FILE_SIZE bytes passes, since only a larger one is refused.
                if (TextUtils.isEmpty(filePath)) {
                    return false;
                }
                File file = new File(filePath);
                if (!file.isFile() || file.length() > MAX_CUSTOM_FILE_SIZE) {
                    return false;
                }
                // inJustDecodeBounds decodes only the header into outWidth and outHeight without
                // allocating pixels; a file BitmapFactory cannot read leaves them non-positive.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);
                if (options.outWidth <= 0 || options.outHeight <= 0) {
                    return false;
                }
                List<Emotion> emotions = readCustomEmotions(context);
                // Refused once the index already holds the maximum, so with 299 entries one more
                // is allowed, reaching 300. Entries whose image is missing are not counted,
                // because readCustomEmotions drops them.
                if (emotions.size() >= MAX_CUSTOM_COUNT) {
                    return false;
                }
                // Identifiers hold the MD5 of each copied image, so identical bytes under another
                // path are refused.
                String md5 = md5Of(file);
                for (Emotion emotion : emotions) {
                    if (md5.equals(emotion.getIdentifier())) {
                        return false;
                    }
                }
                return true;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) {
                // A fault, such as an unreadable file or a broken index, counts as false.
                boolean canAdd = !task.isFaulted() && Boolean.TRUE.equals(task.getResult());
                if (callback != null) {
                    callback.onCheckResult(canAdd);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 把图片加入自定义表情.
     *
     * @param originMd5 原图的md5（可为空，为空时按文件计算）
     * @param filePath  图片路径
     */
    public void addToStickers(final Context context, final String originMd5, final String filePath, final EmotionAddListener listener) {
        Task.call(new Callable<Emotion>() {
            @Override
            public Emotion call() throws Exception {
                File src = new File(filePath);
                // Identical content always maps to the same file name, so copying it again
                // overwrites the existing image; the suffix comes from getSuffix.
                String md5 = md5Of(src);
                String name = md5 + getSuffix(filePath);
                File dir = getCustomDir(context);
                if (!dir.exists() && !dir.mkdirs()) {
                    throw new IllegalStateException("can not create " + dir);
                }
                File dest = new File(dir, name);
                copyFile(src, dest);
                Emotion emotion = new Emotion();
                emotion.setType(Emotion.EMOTION_NORMAL);
                emotion.setIdentifier(md5);
                emotion.setImageName(name);
                emotion.setImagePath(dest.getAbsolutePath());
                // The identifier is always the copied file's MD5, while valueString prefers the
                // given originMd5 and falls back to that same MD5 when it is empty.
                emotion.setValueString(TextUtils.isEmpty(originMd5) ? md5 : originMd5);
                synchronized (lock) {
                    // Re-reading the index inside the lock picks up changes made since the image
                    // was copied.
                    List<Emotion> emotions = readCustomEmotions(context);
                    emotions.add(emotion);
                    writeCustomEmotions(context, emotions);
                }
                return emotion;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Emotion, Void>() {
            @Override
            public Void then(Task<Emotion> task) {
                if (listener == null) {
                    return null;
                }
                // A failure is logged with the task's error and reported as onAddFail; a null
                // result takes the same path.
                if (task.isFaulted() || task.getResult() == null) {
                    LogUtils.error(TAG, "addToStickers failed:" + task.getError());
                    listener.onAddFail();
                } else {
                    listener.onAddSuccess(task.getResult());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 删除选中的自定义表情，返回剩余的表情.
     *
     * @param selected key为表情的identifier
     */
    public void deleteEmotions(final Context context, String packageId, final Map<String, Emotion> selected, final DeleteCallback callback) {
        Task.call(new Callable<List<Emotion>>() {
            @Override
            public List<Emotion> call() throws Exception {
                // Entries whose identifier is a key of selected have their image deleted and are
                // left out, and a null selected removes nothing. The index is rewritten in every
                // case, which also drops entries whose image had already vanished, and the
                // survivors are returned.
                synchronized (lock) {
                    List<Emotion> emotions = readCustomEmotions(context);
                    List<Emotion> remain = new ArrayList<>();
                    for (Emotion emotion : emotions) {
                        if (selected != null && selected.containsKey(emotion.getIdentifier())) {
                            if (!TextUtils.isEmpty(emotion.getImagePath())) {
                                new File(emotion.getImagePath()).delete();
                            }
                        } else {
                            remain.add(emotion);
                        }
                    }
                    writeCustomEmotions(context, remain);
                    return remain;
                }
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<Emotion>, Void>() {
            @Override
            public Void then(Task<List<Emotion>> task) {
                if (callback == null) {
                    return null;
                }
                if (task.isFaulted()) {
                    callback.onDeleteFailed();
                } else {
                    callback.onDeleteSuccess(task.getResult());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * A missing index file yields an empty list, while an unreadable or malformed one throws to
     * the calling task. The returned ArrayList is new and mutable, which addToStickers relies on
     * when it appends.
     */
    private List<Emotion> readCustomEmotions(Context context) throws Exception {
        File config = getCustomConfig(context);
        List<Emotion> list = null;
        if (config.isFile()) {
            Reader reader = new InputStreamReader(new FileInputStream(config), "UTF-8");
            try {
                list = new Gson().fromJson(reader, new TypeToken<List<Emotion>>() {
                }.getType());
            } finally {
                reader.close();
            }
        }
        List<Emotion> result = new ArrayList<>();
        if (list != null) {
            for (Emotion emotion : list) {
                // Entries whose image was removed from the disk are dropped.
                if (emotion != null && !TextUtils.isEmpty(emotion.getImagePath()) && new File(emotion.getImagePath()).exists()) {
                    result.add(emotion);
                }
            }
        }
        return result;
    }

    private void writeCustomEmotions(Context context, List<Emotion> emotions) throws Exception {
        File config = getCustomConfig(context);
        File parent = config.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Writing to a .tmp file first and renaming it over the index means a failed write leaves
        // the previous index intact; if the rename fails, the temp file is copied over the index
        // and then removed.
        File tmp = new File(config.getAbsolutePath() + ".tmp");
        Writer writer = new OutputStreamWriter(new FileOutputStream(tmp), "UTF-8");
        try {
            new Gson().toJson(emotions, writer);
        } finally {
            writer.close();
        }
        if (!tmp.renameTo(config)) {
            copyFile(tmp, config);
            tmp.delete();
        }
    }

    /**
     * Keeps the extension, dot included, only when its dot follows the last slash and the suffix
     * is at most five characters: "/a/b.png" gives ".png" and ".jpeg" is kept, while "/a.b/c" or a
     * longer suffix falls back to ".jpg".
     */
    private static String getSuffix(String path) {
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        if (dot > slash && dot >= 0 && path.length() - dot <= 5) {
            return path.substring(dot);
        }
        return ".jpg";
    }

    /**
     * Streams in 8 KB chunks, replacing any existing dest, and closes both streams even when a
     * read or write throws.
     */
    private static void copyFile(File src, File dest) throws Exception {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private static String md5Of(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        // BigInteger with sign 1 reads the 16 digest bytes as a positive number, and %032x pads
        // leading zeros, so the result is always 32 lowercase hex digits.
        return String.format("%032x", new BigInteger(1, digest.digest()));
    }
}
