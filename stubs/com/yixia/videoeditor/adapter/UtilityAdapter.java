// Stand-in for the native encoder bridge of the yixia video editor SDK (com.yixia.videoeditor),
// which no registry serves and whose ffmpeg core is a native library. It renders and re-encodes
// nothing: a command's first input ("-i") is copied to its output (the last word of the command),
// so every later step finds the file it expects. Progress is reported as the native side would.
package com.yixia.videoeditor.adapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class UtilityAdapter {

    /** Callback of the native side; "what" 0..3: show loading, hide loading, reload, load failed. */
    public interface OnNativeListener {
        void ndkNotify(int code, int what);
    }

    /** FilterParserInfo: progress of the running FilterParserInit job, 0..100. */
    public static final int FILTERINFO_PROGRESS = 4;

    private static volatile OnNativeListener sNativeListener;
    private static volatile int sProgress = 0;

    public static void registerNativeListener(OnNativeListener listener) {
        sNativeListener = listener;
    }

    /** Hands a notification to the registered listener, as the native player does. */
    public static void notifyNative(int code, int what) {
        OnNativeListener listener = sNativeListener;
        if (listener != null) {
            listener.ndkNotify(code, what);
        }
    }

    /**
     * Runs an ffmpeg command line and waits for it. Returns 0 on success, 1 when the command names
     * no readable input or no output.
     */
    public static int FFmpegRun(String tag, String cmdLine) {
        return run(cmdLine) ? 0 : 1;
    }

    /** Starts an encoding job in the background; its progress is read with FilterParserInfo(4). */
    public static int FilterParserInit(final String cmdLine, Object surface) {
        sProgress = 0;
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                UtilityAdapter.run(cmdLine);
                sProgress = 100;
            }
        }, "UtilityAdapter-encode");
        worker.start();
        return 0;
    }

    /**
     * what == 4: progress of the last job in percent (100 once it is done), 0 before any job and
     * after FilterParserFree.
     */
    public static int FilterParserInfo(int what) {
        return what == FILTERINFO_PROGRESS ? sProgress : 0;
    }

    /** Frees the parser of the last job, as the player does when it is released. */
    public static void FilterParserFree() {
        sProgress = 0;
    }

    private static boolean run(String cmdLine) {
        List<String> words = split(cmdLine);
        int i = words.indexOf("-i");
        if (i < 0 || i + 1 >= words.size() || words.size() < i + 3) {
            return false;
        }
        File input = new File(words.get(i + 1));
        File output = new File(words.get(words.size() - 1));
        if (!input.isFile()) {
            return false;
        }
        if (input.getAbsolutePath().equals(output.getAbsolutePath())) {
            return true;
        }
        File parent = output.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(input);
            out = new FileOutputStream(output);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Splits a command line at blanks; text in double quotes stays one word, without the quotes. */
    private static List<String> split(String cmdLine) {
        List<String> words = new ArrayList<>();
        if (cmdLine == null) {
            return words;
        }
        StringBuilder word = new StringBuilder();
        boolean quoted = false;
        boolean inWord = false;
        for (int k = 0; k < cmdLine.length(); k++) {
            char c = cmdLine.charAt(k);
            if (c == '"') {
                quoted = !quoted;
                inWord = true;
            } else if (Character.isWhitespace(c) && !quoted) {
                if (inWord) {
                    words.add(word.toString());
                    word.setLength(0);
                    inWord = false;
                }
            } else {
                word.append(c);
                inWord = true;
            }
        }
        if (inWord) {
            words.add(word.toString());
        }
        return words;
    }
}
