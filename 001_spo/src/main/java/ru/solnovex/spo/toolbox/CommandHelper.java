/*
 * Runs external programs and returns their text output, and reads a video's width, height and
 * frame rate from ffprobe into a CamFile. String commands go through getProcess, which wraps them
 * in cmd /c or /bin/sh -c depending on SystemDetector, while execArgs passes an argument array
 * with no shell. The exec methods read stdout and stderr at the same time, one of them on a
 * CompletableFuture, so that neither pipe fills and stalls the child. An interrupt is returned as
 * the "Timeout error" string rather than thrown.
 */
package ru.solnovex.spo.toolbox;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.tuple.Pair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.crm.model.CamFile;
import ru.solnovex.spo.system.SystemDetector;

@Slf4j
@Component
@RequiredArgsConstructor
public class CommandHelper {
    private static final String TIMEOUT_ERROR = "Timeout error";

    private static final String VIDEO_INFO_CMD = "ffprobe -v error -select_streams v:0 " +
            "-show_entries stream=width,height,r_frame_rate -of json ";

    private final SystemDetector systemDetector;

    /**
     * Merges stderr into stdout and copies it to System.out on a daemon thread, keeping only the
     * last 4096 characters. It waits up to timeout seconds for the process and kills it if it is
     * still running, then waits up to timeout seconds more for the reader, so the call can take
     * about twice the timeout.
     */
    public String launch(int timeout, String... cmdarray) throws IOException, InterruptedException {
        StringBuilder history = new StringBuilder(4096);

        byte[] buffer = new byte[256];
        ProcessBuilder processBuilder = new ProcessBuilder(cmdarray);
        processBuilder.redirectErrorStream(true);
        Process process = processBuilder.start();
        Thread reader = new Thread(() -> {
            try (InputStream in = process.getInputStream()) {
                int r;
                while ((r = in.read(buffer)) > 0) {
                    // The lock is needed because the caller may read history while the reader is
                    // still appending after join times out.
                    synchronized (history) {
                        history.append(new String(buffer, 0, r));
                        // For example, at 4200 characters the first 104 are dropped, leaving the
                        // newest 4096.
                        if (history.length() > 4096) {
                            history.delete(0, history.length() - 4096);
                        }
                    }
                    System.out.write(buffer, 0, r);
                }
            } catch (IOException e) {
                // поток вывода закрыт
            }
        });
        // As a daemon, a reader still blocked on the stream does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
        if (!process.waitFor(timeout, TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
        // Killing the process closes its output, so read returns -1 and the reader can finish.
        reader.join(TimeUnit.SECONDS.toMillis(timeout));
        synchronized (history) {
            return history.toString();
        }
    }

    /**
     * Returns stdout followed by stderr. There is no time limit: it returns only when both streams
     * close, and the exit code is not reported.
     */
    public String execCommand(String cmd) throws IOException {
        String out;

        try {
            Process proc = getProcess(cmd, 0);
            CompletableFuture<String> err = CompletableFuture.supplyAsync(() -> Utils.getValue(proc.getErrorStream()));

            out = Utils.getValue(proc.getInputStream());
            out += err.join();

        } catch (InterruptedException ex) {
            return TIMEOUT_ERROR;
        }

        return out;
    }

    public void moveFolderContent(Boolean isWin, File sourceFolder, File destinationFolder) throws IOException {
        if (isWin) {
            // Both paths are quoted because the command runs through a shell.
            execCommand("xcopy \"" + sourceFolder.getAbsolutePath() + "\" \"" + destinationFolder.getAbsolutePath()
                    + "\" /e /y /r /q");
        } else {
            // cp copies the source into the destination's parent, so /a/x with destination /b/y
            // produces /b/x. The command output is ignored.
            Path dst = Paths.get(destinationFolder.getAbsolutePath()).getParent();
            execArgs("cp", "-Rf", sourceFolder.getAbsolutePath(), String.valueOf(dst));
        }
    }

    /**
     * Both streams are read in the background so this thread is free to wait. A nonzero exit adds
     * a prefix such as "exit=2 ", followed by stdout and then stderr.
     */
    public String execCommandTimeout(String cmd, int timeout) throws IOException {
        String out;

        try {
            Process proc = getProcess(cmd, 0);
            CompletableFuture<String> stdout = CompletableFuture.supplyAsync(() -> Utils.getValue(proc.getInputStream()));
            CompletableFuture<String> err = CompletableFuture.supplyAsync(() -> Utils.getValue(proc.getErrorStream()));
            proc.waitFor(timeout, TimeUnit.SECONDS);
            if (proc.isAlive()) {
                proc.destroyForcibly();
                return TIMEOUT_ERROR;
            }

            String exitStr = getExitStr(proc);
            out = exitStr + stdout.join();
            out += err.join();

        } catch (InterruptedException ex) {
            return TIMEOUT_ERROR;
        }

        return out;
    }

    public String execCommandNoOutput(String cmd) throws IOException {
        String out;

        try {
            Process proc = getProcess(cmd, 0);
            // Stdout is drained and thrown away so the child is not blocked on a full pipe. Only
            // the stderr text is returned.
            CompletableFuture.runAsync(() -> Utils.getValue(proc.getInputStream()));

            out = Utils.getValue(proc.getErrorStream());

        } catch (InterruptedException ex) {
            return TIMEOUT_ERROR;
        }

        return out;
    }

    public boolean fillVideoInfo(CamFile file, Path entry) {
        try {
            // Each word of the constant becomes its own argument, and the path is added as a
            // single element, so spaces in the path stay intact with no shell involved.
            String[] base = VIDEO_INFO_CMD.trim().split(" ");
            String[] cmd = Arrays.copyOf(base, base.length + 1);
            cmd[base.length] = entry.toString();

            String out = execArgs(cmd);
            if (null == out) {
                return false;
            }

            // Any stderr text from execArgs is joined to the JSON. If that breaks parsing, the
            // exception lands in the catch below and the method returns false.
            JSONObject o = new JSONObject(out);
            if (!o.has("streams")) {
                return false;
            }

            return setCamFileParams(file, o.getJSONArray("streams"));
        } catch (Exception e) {
            log.error("file: {}", file.getId(), e);
            return false;
        }
    }

    public Pair<String, String> getVideoResolution(Path entry) {
        // This throwaway CamFile is used only to receive the values. On any failure the method
        // returns the pair ("unknown", "unknown").
        CamFile file = new CamFile();
        if (fillVideoInfo(file, entry)) {
            return Pair.of(String.valueOf(file.getWidth()), String.valueOf(file.getHeight()));
        }
        return Pair.of("unknown", "unknown");
    }

    /**
     * Reads only the first stream. Width and height are required. The frame rate is optional, and
     * "0/0" or a parse error leaves it unset while still returning true.
     */
    private boolean setCamFileParams(CamFile file, JSONArray ja) {

        if (ja.length() > 0) {
            JSONObject stream = ja.getJSONObject(0);

            if (!stream.has("width") || !stream.has("height")) {
                return false;
            }

            file.setWidth(stream.getInt("width"));
            file.setHeight(stream.getInt("height"));

            String framerate = stream.has("r_frame_rate") ? stream.getString("r_frame_rate") : null;
            if (framerate != null && !"0/0".equals(framerate)) {
                try {
                    file.setFramerate(getFormatedFramerate(framerate.split("/")));
                } catch (Exception e) {
                    log.error("file: {}", file.getId(), e);
                }
            }

            return true;
        }

        return false;
    }

    private String getExitStr(Process process) {
        String exitStr = "";

        try {
            // exitValue throws if the process has not yet ended, and that case is reported as
            // "exit=-100 ".
            if (0 != process.exitValue()) {
                exitStr = "exit=" + process.exitValue() + " ";
            }
        } catch (Exception e) {
            exitStr = "exit=-100 ";
        }

        return exitStr;
    }

    private Process getProcess(String cmd) throws IOException, InterruptedException {
        // The wait here is 1800 seconds, that is, 30 minutes.
        return getProcess(cmd, 1800);
    }

    private String execArgs(String... args) throws IOException {
        try {
            Process proc = Runtime.getRuntime().exec(args);
            CompletableFuture<String> err = CompletableFuture.supplyAsync(() -> Utils.getValue(proc.getErrorStream()));
            String out = Utils.getValue(proc.getInputStream());
            // This wait runs only after stdout is fully read, and its result is not checked.
            proc.waitFor(1800, TimeUnit.SECONDS);
            return out + err.join();
        } catch (InterruptedException ex) {
            return TIMEOUT_ERROR;
        }
    }

    private Process getProcess(String cmd, int timeout) throws IOException, InterruptedException {
        String[] arr;
        if (systemDetector.isWindows()) {
            arr = new String[] {"cmd", "/c", cmd};
        } else {
            arr = new String[] {"/bin/sh", "-c", cmd};
        }

        Process proc = Runtime.getRuntime().exec(arr);

        // A timeout of 0 returns at once, so callers read the streams while the child is still
        // running.
        proc.waitFor(timeout, TimeUnit.SECONDS);
        return proc;
    }

    private String getFormatedFramerate(String[] arr) throws Exception {

        if (arr.length > 1) {
            // For example, "30000/1001" gives 29.97 and "25/1" gives "25". The replace turns a
            // locale decimal comma into a dot.
            Double fps = Integer.parseInt(arr[0]) * 1. / Integer.parseInt(arr[1]);
            return new DecimalFormat("#.##").format(fps).replace(",", ".");
        } else {
            throw new Exception();
        }
    }
}
