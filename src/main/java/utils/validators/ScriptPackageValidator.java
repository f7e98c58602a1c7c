/*
 * Checks an unpacked script package directory and returns the script name from its manifest. The
 * certificate's first line carries the manifest's file name and a hex signature. That signature is
 * written as raw bytes to a temporary digest file, openssl verifies the manifest against the
 * package verification key, and the digest file is then deleted. Next the manifest's JSON is read:
 * each CHECKSUMS entry must match the SHA-1 of its file, and the directory may hold nothing beyond
 * those files, the certificate and the manifest. Each failed check surfaces as an
 * ApiProvidersException with BAD_REQUEST.
 */
package utils.validators;

import static com.vmware.loginsight.api.providers.ApiProvidersException.HttpResponseCode.BAD_REQUEST;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.commons.FileUtils;
import com.vmware.loginsight.commons.StringUtils;
import com.vmware.loginsight.commons.environment.FileManager;
import com.vmware.loginsight.commons.environment.IInstallationNames;
import com.vmware.loginsight.commons.executor.MaskedCommand;
import com.vmware.loginsight.commons.executor.ProcessExecutor;
import com.vmware.loginsight.commons.json.JsonUtils;
import com.vmware.loginsight.lib.CustomLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.logging.log4j.Logger;

public class ScriptPackageValidator {
    private static final Logger logger = CustomLogger.getLogger(ScriptPackageValidator.class);
    private static final String CERT_FILE = "VMware-vRealize-Log-Insight.cert";
    private static final String MANIFEST_FILE_NAME = "VMware-vRealize-Log-Insight.mf";

    /**
     * Keep these steps in order. The digest file is created inside scriptDir and removed during
     * signature verification. Only after that does the unexpected-file scan run, which would
     * otherwise report the digest. NoSuchAlgorithmException comes from MessageDigest.getInstance
     * in getValidFiles.
     */
    public static String validatePackageAndGetScriptName(File scriptDir) throws ApiProvidersException, NoSuchAlgorithmException {
        File certFile = getCertFileIfExists(scriptDir);
        String signature = readSignatureFromCertificate(certFile);

        ManifestFileHelper manifestFileHelper = getFileNameAndSignature(signature);
        verifyManifestFileName(manifestFileHelper.fileName);

        File manifest = getIfExistsOrThrow(scriptDir, manifestFileHelper.fileName);
        File digest = new File(scriptDir, "digest");
        writeBinaryDigestToFile(manifestFileHelper.fileSignature, digest);

        verifyManifestSignatureAndDeleteDigest(manifest, digest);

        ObjectNode manifestNode = getManifestNode(manifest);
        JsonNode checksums = manifestNode.get("CHECKSUMS");
        Set<File> validFiles = getValidFiles(scriptDir, checksums);
        validateAndThrowOnUnexpectedFiles(scriptDir, certFile, manifest, validFiles);

        return getScriptNameIfExists(manifestNode);
    }

    private static ManifestFileHelper getFileNameAndSignature(String signature) throws ApiProvidersException {
        // The whole line must match. For example, "SHA1(pkg.mf)= 3fa9" gives file name "pkg.mf"
        // and signature "3fa9". The name may not contain ')', and any extra text, including a
        // trailing carriage return left by the newline split, makes the match fail.
        Matcher matcher = Pattern.compile("SHA1\\(([^\\)]+)\\)= ([a-fA-F0-9]+)").matcher(signature);
        if (!matcher.matches()) {
            throw new ApiProvidersException(BAD_REQUEST, "Missing or malformed manifest in certificate");
        }

        String manifestFileName = matcher.group(1);
        String manifestFileSignature = matcher.group(2);

        return new ManifestFileHelper(manifestFileName, manifestFileSignature);
    }

    private static void verifyManifestFileName(String manifestFileName) throws ApiProvidersException {
        // The name taken from the certificate must be exactly MANIFEST_FILE_NAME, so only that one
        // file can be the verified manifest.
        if (!manifestFileName.equals(MANIFEST_FILE_NAME)) {
            throw new ApiProvidersException(BAD_REQUEST, "The manifest file name must equal " + MANIFEST_FILE_NAME);
        }
    }

    private static File getIfExistsOrThrow(File scriptDir, String fileName) throws ApiProvidersException {
        File manifest = new File(scriptDir, fileName);
        if (!manifest.exists()) {
            throw new ApiProvidersException(BAD_REQUEST, "Missing manifest.");
        }
        return manifest;
    }

    private static void writeBinaryDigestToFile(String manifestFileSignature, File digest) throws ApiProvidersException {
        try (FileOutputStream os = new FileOutputStream(digest);) {
            // decodeHex turns each pair of hex digits into one byte, so "3fa9" writes two bytes.
            // An odd number of digits throws DecoderException, which becomes BAD_REQUEST.
            os.write(Hex.decodeHex(manifestFileSignature.toCharArray()));
        } catch (IOException | DecoderException e) {
            logger.error("Failed to copy signature.", e);
            throw new ApiProvidersException(BAD_REQUEST, "Failed to copy signature.");
        }
    }

    private static void validateAndThrowOnUnexpectedFiles(File scriptDir, File cert, File manifest, Set<File> validFiles) throws ApiProvidersException {
        // Each entry from listDescendants must be the manifest, the certificate or a checksummed
        // file. The first other entry aborts with its absolute path in the message; matching uses
        // File.equals, which compares path strings.
        for (File file : FileUtils.listDescendants(scriptDir)) {
            File absoluteFile = file.getAbsoluteFile();
            if (!absoluteFile.equals(manifest) && !absoluteFile.equals(cert) && !validFiles.contains(absoluteFile)) {
                logger.error(String.format("Found unexpected file: %s", absoluteFile));
                throw new ApiProvidersException(BAD_REQUEST, String.format("Found unexpected file: %s", absoluteFile));
            }
        }
    }

    private static File getCertFileIfExists(File scriptDir) throws ApiProvidersException {
        File cert = new File(scriptDir, CERT_FILE);
        if (!cert.exists()) {
            throw new ApiProvidersException(BAD_REQUEST, "Missing certificate.");
        }
        return cert;
    }

    private static void verifyManifestSignatureAndDeleteDigest(File manifest, File digest) throws ApiProvidersException {
        // openssl dgst -verify checks the raw signature in the digest file against the manifest's
        // SHA-1, using the installation's package verification key; an exit code of 0 means the
        // signature is valid.
        ProcessExecutor validator = new ProcessExecutor(MaskedCommand.fromList(new String[] {
                "openssl",
                "dgst",
                "-sha1",
                "-verify",
                FileManager.getUnsafeLocationInApplication(IInstallationNames.PACKAGE_VERIFICATION_KEY),
                "-signature",
                digest.getAbsolutePath(),
                manifest.getAbsolutePath()
        }), true);

        try {
            int result = validator.startProcessAndWait();
            if (result != 0) {
                throw new ApiProvidersException(BAD_REQUEST, "Invalid signature.");
            }
        } catch (IOException e) {
            logger.error("Failed to validate signature.", e);
            throw new ApiProvidersException(BAD_REQUEST, "Failed to validate signature.");
        } finally {
            // The digest is removed whether verification passes, fails or throws, so the later
            // unexpected-file scan never sees it.
            digest.delete();
        }
    }

    private static String readSignatureFromCertificate(File cert) throws ApiProvidersException {
        try {
            // Only the text before the first newline is used. An empty certificate yields an empty
            // string, which then fails the signature pattern.
            return FileUtils.getFileAsString(cert).split("\n")[0];
        } catch (IOException e) {
            logger.error("Failed to read certificate.", e);
            throw new ApiProvidersException(BAD_REQUEST, "Failed to read certificate.");
        }
    }

    private static Set<File> getValidFiles(File scriptDir, JsonNode checksums) throws NoSuchAlgorithmException, ApiProvidersException {
        Set<File> validFiles = new HashSet<>();
        // One digest instance is reused for all entries, and reset clears the state left by the
        // previous file.
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        for (JsonNode checksum : checksums) {
            // File names resolve relative to scriptDir, and a listed file that cannot be read
            // aborts with BAD_REQUEST.
            File file = new File(scriptDir, checksum.get("FILE_NAME").asText());
            sha1.reset();
            try {
                sha1.update(FileUtils.getFileAsByteArray(file));
            } catch (IOException e) {
                logger.error("Checksum failed for file " + file, e);
                throw new ApiProvidersException(BAD_REQUEST, "Checksum failed for file " + file);
            }

            String expectedHash = checksum.get("CHECKSUM").asText();
            // encodeHexString yields lowercase hex and equals is case-sensitive, so a CHECKSUM
            // written in uppercase does not match.
            String calculatedHash = Hex.encodeHexString(sha1.digest());
            if (!expectedHash.equals(calculatedHash)) {
                logger.error(String.format("Invalid checksum for file %s. Found %s expected %s", file.getAbsolutePath(), calculatedHash, expectedHash));
                throw new ApiProvidersException(BAD_REQUEST, String.format("Invalid checksum for file %s. Found %s expected %s", file.getAbsolutePath(), calculatedHash, expectedHash));
            }
            // Only files whose hash matched are added. A file absent from CHECKSUMS stays out of
            // the set and later fails the unexpected-file scan.
            validFiles.add(file);
        }
        return validFiles;
    }

    private static String getScriptNameIfExists(ObjectNode manifestNode) throws ApiProvidersException {
        // path returns a missing node rather than null when NAME is absent, and its text is empty,
        // so an absent NAME and an empty NAME both throw.
        String scriptName = manifestNode.path("NAME").asText();
        if (StringUtils.empty(scriptName)) {
            throw new ApiProvidersException(BAD_REQUEST, "Script manifest missing NAME.");
        }
        return scriptName;
    }

    private static ObjectNode getManifestNode(File manifest) throws ApiProvidersException {
        try {
            // The same manifest bytes that passed signature verification are parsed here, so
            // CHECKSUMS and NAME come from the signed content.
            return JsonUtils.parseToObject(FileUtils.getFileAsString(manifest));
        } catch (IOException e) {
            logger.error("Failed to read manifest", e);
            throw new ApiProvidersException(BAD_REQUEST, "Failed to read manifest.");
        }
    }

    /**
     * Holds the two capture groups from the certificate line: the manifest file name and its hex
     * signature.
     */
    private static class ManifestFileHelper {
        private final String fileName;
        private final String fileSignature;

        private ManifestFileHelper(String fileName, String fileSignature) {
            this.fileName = fileName;
            this.fileSignature = fileSignature;
        }
    }
}
