/*
 * Formats a throwable and its cause chain into one string. The root cause is listed first, and
 * each wrapping exception follows with a " Caused by: " prefix. getStackFrames extracts the "at"
 * lines of one throwable. removeCommonFrames strips from each cause the trailing frames it shares
 * with its wrapper, so frames common to the chain print once, under the outermost exception.
 */
package com.valtelin.sdk.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * <p>堆栈工具栏类</p>
 */
public class StackTraceUtils {

    /**
     * 回车
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private StackTraceUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static String getFullStackTrace(final Throwable _throwable) {

        final List<Throwable> throwableList = new ArrayList<Throwable>();
        Throwable causeThrowable = _throwable;
        // Stops at the end of the chain or at a throwable already seen, so a cyclic cause chain
        // cannot loop forever. The argument must not be null, because get(nThrowables - 1) needs
        // at least one entry.
        while (causeThrowable != null && !throwableList.contains(causeThrowable)) {
            throwableList.add(causeThrowable);
            causeThrowable = causeThrowable.getCause();
        }
        final int nThrowables = throwableList.size();
        final List<String> result = new ArrayList<String>();

        // Frames are fetched one step ahead so that each list can be trimmed against its wrapping
        // throwable before it is added.
        List<String> nextFrames = getStackFrames(throwableList.get(nThrowables - 1));
        // Counts down from the root cause, which is last in the list, to the outermost throwable
        // at index 0.
        for (int i = nThrowables; --i >= 0;) {
            List<String> frames = nextFrames;
            if (i != 0) {
                nextFrames = getStackFrames(throwableList.get(i - 1));
                removeCommonFrames(frames, nextFrames);
            }

            // Only the root cause, printed first, lacks the "Caused by" prefix.
            if (i == nThrowables - 1) {
                result.add(throwableList.get(i).toString());
            } else {
                result.add(" Caused by: " + throwableList.get(i).toString());
            }
            result.addAll(frames);
        }
        final StringBuilder builder = new StringBuilder();
        for (String str : result) {
            builder.append(str).append(LINE_SEPARATOR);
        }
        return builder.toString();
    }

    private static List<String> getStackFrames(final Throwable _throwable) {
        StringWriter sw = new StringWriter();
        // printStackTrace also writes the cause sections, which the loop below cuts off.
        _throwable.printStackTrace(new PrintWriter(sw, true));
        final String stackTrace = sw.toString();
        // StringTokenizer splits on each separator character and skips empty lines.
        final StringTokenizer frames = new StringTokenizer(stackTrace, LINE_SEPARATOR);
        List<String> list = new ArrayList<String>();
        boolean traceStarted = false;
        while (frames.hasMoreTokens()) {
            final String token = frames.nextToken();
            // Determine if the line starts with <whitespace>at
            final int at = token.indexOf("at");
            // A frame line is whitespace followed by "at". After frames begin, the first line of
            // any other form, such as "Caused by:" or "... 3 more", ends the scan.
            if (at != -1 && token.substring(0, at).trim().isEmpty()) {
                traceStarted = true;
                list.add(token);
            } else if (traceStarted) {
                break;
            }
        }
        return list;
    }

    private static void removeCommonFrames(final List<String> causeFrames, final List<String> wrapperFrames) {
        int causeFrameIndex = causeFrames.size() - 1;
        int wrapperFrameIndex = wrapperFrames.size() - 1;
        // Walks both lists backward in lockstep and continues past mismatches: cause [a, b, c] and
        // wrapper [x, b, c] leave cause as [a]. Removing at the current index does not shift the
        // lower indices still to be visited.
        while (causeFrameIndex >= 0 && wrapperFrameIndex >= 0) {
            final String causeFrame = causeFrames.get(causeFrameIndex);
            final String wrapperFrame = wrapperFrames.get(wrapperFrameIndex);
            if (causeFrame.equals(wrapperFrame)) {
                causeFrames.remove(causeFrameIndex);
            }
            --causeFrameIndex;
            --wrapperFrameIndex;
        }
    }
}
