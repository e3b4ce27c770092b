package com.valtelin.sdk.common.utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Runs a shell command (through "su" when asked for root) and collects its exit code, standard
 * output and error output.
 */
public class ShellUtils {

    private ShellUtils() {
    }

    /** Outcome of a command: exit code (-1 when it could not run), stdout and stderr text. */
    public static class CommandResult {
        public final int result;
        public final String successMsg;
        public final String errorMsg;

        public CommandResult(int result, String successMsg, String errorMsg) {
            this.result = result;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }

        /** The command's standard output. */
        public String getOutput() {
            return successMsg;
        }

        @Override
        public String toString() {
            return "CommandResult{result=" + result + ", successMsg='" + successMsg + "', errorMsg='" + errorMsg + "'}";
        }
    }

    public static CommandResult execCommand(String command, boolean isRoot) {
        if (command == null || command.isEmpty()) {
            return new CommandResult(-1, "", "");
        }
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            try (DataOutputStream os = new DataOutputStream(process.getOutputStream())) {
                os.write(command.getBytes(StandardCharsets.UTF_8));
                os.writeBytes("\n");
                os.writeBytes("exit\n");
                os.flush();
            }
            // Error output is read on its own thread while standard output is read here, so a full
            // error pipe cannot stop the command before its standard output ends.
            InputStream errStream = process.getErrorStream();
            FutureTask<String> err = new FutureTask<>(() -> readAll(new BufferedReader(new InputStreamReader(errStream, StandardCharsets.UTF_8))));
            new Thread(err).start();
            String out = readAll(new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)));
            int code = process.waitFor();
            return new CommandResult(code, out, err.get());
        } catch (IOException | ExecutionException e) {
            return new CommandResult(-1, "", String.valueOf(e.getMessage()));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new CommandResult(-1, "", String.valueOf(e.getMessage()));
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    public static CommandResult exec(String command, boolean isRoot) {
        return execCommand(command, isRoot);
    }

    private static String readAll(BufferedReader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(line);
        }
        reader.close();
        return sb.toString();
    }
}
