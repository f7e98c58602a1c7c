/*
 * Runs the support bundle streams: starts one per request and stops one by bundle name. A bundle
 * is a .tgz of the files of the requested manifests (the configuration with its secrets masked),
 * written while the response is sent; it runs from its start until sent, failed or stopped.
 */
package com.vmware.loginsight.api.providers.support;

import akka.NotUsed;
import akka.japi.Pair;
import akka.stream.KillSwitches;
import akka.stream.UniqueKillSwitch;
import akka.stream.javadsl.Keep;
import akka.stream.javadsl.Source;
import akka.stream.javadsl.StreamConverters;
import akka.util.ByteString;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vmware.loginsight.lib.CustomLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

import play.mvc.Results;

/**
 * Each startStream call registers a BundleStream under a unique name and answers with a chunked
 * body. When Play materializes that body, BundleStream.run receives its OutputStream and kill
 * switch and hands write to a pool thread. write removes the stream from the map when it ends.
 * stopStream removes a stream by name and cancels it, which aborts the kill switch and ends the
 * body with an error.
 */
public class StreamingFileManager {
    private static final Logger logger = CustomLogger.getLogger(StreamingFileManager.class);
    private static final StreamingFileManager instance = new StreamingFileManager();
    /** Configuration settings whose names match are written masked. */
    private static final Pattern SECRET = Pattern.compile("(?i).*(secret|password|key|token).*");
    private static final String MASK = "******";
    private static final ObjectMapper mapper = new ObjectMapper();

    /** The running streams by bundle name. */
    private final Map<String, BundleStream> streams = new ConcurrentHashMap<>();
    /**
     * Appended to the millisecond time so two bundles started in the same millisecond still get
     * distinct map keys, such as support-bundle-<millis>-6 and support-bundle-<millis>-7.
     */
    private final AtomicLong sequence = new AtomicLong();
    /**
     * The cached pool reuses idle threads and adds one for each bundle written at the same time.
     * Daemon threads do not hold the JVM open while a bundle is still being written.
     */
    private final ExecutorService writers = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "support-bundle-writer");
        thread.setDaemon(true);
        return thread;
    });

    public static StreamingFileManager getInstance() {
        return instance;
    }

    /**
     * Starts building the bundle and completes the context's result future with its stream.
     */
    public void startStream(StreamingFileContext context) {
        String bundleName = "support-bundle-" + System.currentTimeMillis() + "-" + sequence.incrementAndGet();
        BundleStream stream = new BundleStream(bundleName, context.getRequest().getManifests());
        // Registered before the response exists, so stopStream can find the stream even before its
        // Source is materialized; in that case run sees cancelled and aborts at once.
        streams.put(bundleName, stream);
        // asOutputStream materializes an OutputStream whose writes become the body's chunks, and
        // the kill switch after it lets cancel abort the body. Keep.both keeps both materialized
        // values as a Pair. mapMaterializedValue starts the writer only when the body is
        // materialized to be sent.
        Source<ByteString, NotUsed> body = StreamConverters.asOutputStream()
                .viaMat(KillSwitches.single(), Keep.both())
                .mapMaterializedValue(outAndSwitch -> {
                    stream.run(outAndSwitch);
                    return NotUsed.getInstance();
                });
        logger.info("Support bundle {} of {} started for {}", bundleName, stream.manifests, context.getUser().getUserName());
        // The total size is unknown while write is still producing bytes, so the body is sent
        // chunked with the bundle name as the download's file name.
        context.getResultFuture().complete(Results.ok().chunked(body).as("application/gzip")
                .withHeader("Content-Disposition", "attachment; filename=\"" + bundleName + ".tgz\""));
    }

    /**
     * Stops the stream of bundleName; false if no such stream runs.
     */
    public boolean stopStream(String bundleName) {
        // remove also returns null for a stream whose write has already finished, because write
        // removes itself; both cases answer false.
        BundleStream stream = streams.remove(bundleName);
        if (stream == null) {
            return false;
        }
        stream.cancel();
        logger.info("Support bundle {} stopped", bundleName);
        return true;
    }

    /**
     * Shared between stopStream's caller, which runs cancel, and the body's materialization, which
     * runs run. Both methods are synchronized, so a cancel that arrives before the kill switch
     * exists is not lost.
     */
    private class BundleStream {
        private final String name;
        private final List<String> manifests;
        private boolean cancelled;
        private UniqueKillSwitch killSwitch;

        BundleStream(String name, List<String> manifests) {
            this.name = name;
            this.manifests = manifests;
        }

        /**
         * If stopStream cancelled this stream before materialization, the kill switch just stored
         * is aborted and no writer is started.
         */
        synchronized void run(Pair<OutputStream, UniqueKillSwitch> outAndSwitch) {
            killSwitch = outAndSwitch.second();
            if (cancelled) {
                cancel();
                return;
            }
            // Runs on a pool thread so the thread that materializes the body is not held for the
            // whole bundle.
            writers.submit(() -> write(outAndSwitch.first()));
        }

        /**
         * The flag is set first, so a run that comes later still aborts. Both stopStream and a
         * failed write call this method.
         */
        synchronized void cancel() {
            cancelled = true;
            if (killSwitch != null) {
                killSwitch.abort(new CancellationException("Support bundle " + name + " was stopped"));
            }
        }

        private void write(OutputStream out) {
            // Closing the tar also finishes the gzip trailer and closes out, which ends the body.
            // try-with-resources closes them on every path, including failures.
            try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GZIPOutputStream(out))) {
                // POSIX mode stores entry names longer than 100 characters, such as deep paths
                // under the logs folder, in PAX headers instead of rejecting them.
                tar.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
                for (String manifest : manifests) {
                    Path source = SupportBundleProvider.getInstance().getManifestPath(manifest);
                    // Only a regular file is parsed and masked. If the configuration path is a
                    // folder it falls through to the walk below, and a missing path adds nothing.
                    if (SupportBundleProvider.CONFIG_MANIFEST.equals(manifest) && Files.isRegularFile(source)) {
                        byte[] config = maskedConfiguration(source);
                        addEntry(tar, manifest + "/" + source.getFileName(), new ByteArrayInputStream(config), config.length, Files.getLastModifiedTime(source));
                    } else if (Files.exists(source)) {
                        try (Stream<Path> walk = Files.walk(source)) {
                            // The walk is collected and sorted before any file is read, so entries
                            // go into the archive in path order.
                            for (Path file : walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                                // A manifest that names a single file gives "manifest/filename". A
                                // file inside a folder keeps its relative path: manifest "logs"
                                // with source ".../logs" and file ".../logs/app/1.log" gives
                                // "logs/app/1.log".
                                String entryName = manifest + "/" + (file.equals(source) ? file.getFileName() : source.relativize(file));
                                try (InputStream in = Files.newInputStream(file)) {
                                    addEntry(tar, entryName, in, Files.size(file), Files.getLastModifiedTime(file));
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure ends here, including a write failing after the client leaves or
                // after the stream was aborted. cancel aborts the kill switch, so the client gets
                // a broken body and not an archive that looks complete.
                logger.warn("Support bundle {} ended before completion: {}", name, e.getMessage());
                cancel();
            } finally {
                // The two-argument remove deletes the entry only while it still maps to this
                // stream; after that, stopStream for this name answers false.
                streams.remove(name, this);
            }
        }
    }

    /** Writes size bytes of in as the entry name, modified at the given time. */
    private static void addEntry(TarArchiveOutputStream tar, String name, InputStream in, long size, FileTime modified) throws IOException {
        TarArchiveEntry entry = new TarArchiveEntry(name);
        entry.setSize(size);
        entry.setModTime(modified);
        tar.putArchiveEntry(entry);
        // The header already declared size, so exactly size bytes are copied. Bytes a growing file
        // gained after Files.size are left unread, and a file that shrank ends with an
        // IOException. For example, size 100000 reads 65536 bytes and then 34464.
        byte[] buffer = new byte[65536];
        for (long left = size; left > 0; ) {
            int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
            if (read < 0) {
                throw new IOException(name + " shrank while it was collected");
            }
            tar.write(buffer, 0, read);
            left -= read;
        }
        tar.closeArchiveEntry();
    }

    /** The configuration file with the values of its secret settings replaced by a mask. */
    private static byte[] maskedConfiguration(Path file) throws Exception {
        // The root element's child elements each hold JSON text. Each one is parsed, masked and
        // written back as compact JSON, while other child nodes such as text are left as they are.
        // A section that is not JSON makes readTree throw, which ends the bundle through write's
        // catch.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile());
        for (Node section = doc.getDocumentElement().getFirstChild(); section != null; section = section.getNextSibling()) {
            if (section.getNodeType() == Node.ELEMENT_NODE) {
                JsonNode settings = mapper.readTree(section.getTextContent());
                mask(settings);
                section.setTextContent(mapper.writeValueAsString(settings));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A transformer with no stylesheet only serializes the changed DOM to bytes.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
        return out.toByteArray();
    }

    /**
     * Walks objects and arrays. In an object, a field whose name matches SECRET and whose value is
     * a non-null scalar is replaced by the mask. {"db":{"password":"x","keys":[1]}} becomes
     * {"db":{"password":"******","keys":[1]}}: "keys" holds an array, so it is visited but not
     * masked.
     */
    private static void mask(JsonNode node) {
        if (node instanceof ObjectNode) {
            node.fieldNames().forEachRemaining(field -> {
                if (SECRET.matcher(field).matches() && node.get(field).isValueNode() && !node.get(field).isNull()) {
                    ((ObjectNode) node).put(field, MASK);
                }
            });
        }
        // forEach on a scalar visits nothing, which ends the recursion.
        node.forEach(StreamingFileManager::mask);
    }
}
