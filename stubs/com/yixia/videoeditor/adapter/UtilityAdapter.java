// Stand-in for the Yixia video editor's native bridge (com.yixia.videoeditor.adapter.UtilityAdapter): there is no ffmpeg or filter parser here, so the parser calls do nothing and FFmpegRun applies no filter: it copies the command's input (-i) to its output (the last argument) and answers 0, or -1 when that fails.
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

    public static void initFilterParser() {
    }

    public static void freeFilterParser() {
    }

    /** Blocking; 0 on success. */
    public static int FFmpegRun(String tag, String cmdline) {
        List<String> args = splitArgs(cmdline);
        int i = args.indexOf("-i");
        if (i < 0 || args.size() < i + 3) {
            return -1;
        }
        File input = new File(args.get(i + 1));
        File output = new File(args.get(args.size() - 1));
        try {
            copy(input, output);
            return 0;
        } catch (IOException e) {
            output.delete();
            return -1;
        }
    }

    /** Splits on spaces, keeping a double-quoted argument (such as the -vf filter) whole. */
    private static List<String> splitArgs(String cmdline) {
        List<String> args = new ArrayList<String>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        boolean inArg = false;
        for (int k = 0; k < cmdline.length(); k++) {
            char c = cmdline.charAt(k);
            if (c == '"') {
                quoted = !quoted;
                inArg = true;
            } else if (c == ' ' && !quoted) {
                if (inArg) {
                    args.add(current.toString());
                    current.setLength(0);
                    inArg = false;
                }
            } else {
                current.append(c);
                inArg = true;
            }
        }
        if (inArg) {
            args.add(current.toString());
        }
        return args;
    }

    private static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
