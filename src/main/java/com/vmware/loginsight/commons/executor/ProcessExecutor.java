/*
 * Runs an external process and waits for its exit code, copying or logging its output.
 */
package com.vmware.loginsight.commons.executor;

import com.vmware.loginsight.lib.CustomLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.apache.logging.log4j.Logger;

public class ProcessExecutor {
    private static final Logger logger = CustomLogger.getLogger(ProcessExecutor.class);

    private final MaskedCommand command;
    private final Consumer<InputStream> outSink;
    private final Consumer<InputStream> errSink;
    private File workingDir;

    /**
     * @param logOutput true to log the process output (debug level), false to discard it.
     */
    public ProcessExecutor(MaskedCommand command, boolean logOutput) {
        this.command = command;
        this.outSink = in -> readLines(in, line -> {
            if (logOutput) {
                logger.debug("[{}] {}", command, line);
            }
        });
        this.errSink = in -> readLines(in, line -> {
            if (logOutput) {
                logger.debug("[{}] stderr: {}", command, line);
            }
        });
    }

    /**
     * The process's standard output and error are copied, byte for byte, to out and err.
     */
    public ProcessExecutor(PrintStream out, PrintStream err, MaskedCommand command) {
        this.command = command;
        this.outSink = in -> copy(in, out);
        this.errSink = in -> copy(in, err);
    }

    public void setWorkingDir(File workingDir) {
        this.workingDir = workingDir;
    }

    /**
     * Runs the process to its end and returns its exit code.
     */
    public int startProcessAndWait() throws IOException {
        return run(-1);
    }

    /**
     * Runs the process and returns its exit code; after timeoutMillis the process is killed and
     * an IOException is thrown.
     */
    public int startProcessAndWait(long timeoutMillis) throws IOException {
        return run(timeoutMillis);
    }

    private int run(long timeoutMillis) throws IOException {
        ProcessBuilder builder = new ProcessBuilder(command.getArgs());
        if (workingDir != null) {
            builder.directory(workingDir);
        }
        builder.redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")));
        Process process = builder.start();
        Thread outPump = pump(process.getInputStream(), outSink);
        Thread errPump = pump(process.getErrorStream(), errSink);
        try {
            if (timeoutMillis < 0) {
                process.waitFor();
            } else if (!process.waitFor(timeoutMillis, TimeUnit.MILLISECONDS)) {
                process.destroyForcibly();
                throw new IOException(String.format("Command %s timed out after %d ms", command, timeoutMillis));
            }
            outPump.join();
            errPump.join();
            return process.exitValue();
        } catch (InterruptedException e) {
            process.destroyForcibly();
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while running " + command, e);
        }
    }

    private static Thread pump(InputStream in, Consumer<InputStream> sink) {
        Thread thread = new Thread(() -> sink.accept(in));
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private static void copy(InputStream in, PrintStream out) {
        try (in) {
            in.transferTo(out);
            out.flush();
        } catch (IOException e) {
            // The stream closes when the process is killed.
        }
    }

    private static void readLines(InputStream in, Consumer<String> sink) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sink.accept(line);
            }
        } catch (IOException e) {
            // The stream closes when the process is killed.
        }
    }
}
