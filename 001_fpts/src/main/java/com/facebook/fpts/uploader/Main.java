/*
 * Command-line uploader that checks a test-log file and sends it as a multipart form. main runs a
 * fixed chain: parse the options, find the jar's folder, and take the uuid from the configured
 * partner id. It then picks the log path from the arguments or from a one-line name file in that
 * folder, verifies the log's salted SHA-256 checksum, reads its device_model line and uploads.
 * Each failed step prints a message and returns, so a later step runs only after the earlier ones
 * succeed. A successful upload is appended to a log file beside the jar.
 */
package com.facebook.fpts.uploader;

import com.facebook.fpts.common.CommonUtils;
import com.facebook.fpts.common.FPTSConstants;
import com.facebook.fpts.common.config.Config;
import com.facebook.fpts.common.config.ConfigManagerImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

public class Main {
    private static final String ACCESS_TOKEN = "YOUR_APP_ID|YOUR_CLIENT_TOKEN";
    private static final String FPTS_REPORT_API_URL = "https://graph.facebook.com/fpp_contract/device_test_report";
    /**
     * Resolved against the jar's folder, not the working directory; each successful upload appends
     * one line to it.
     */
    private static final String UPLOAD_LOG_FILE = "fpts_upload_logs.txt";

    private static final String FPTS_UPLOADER_ARG_HELP = "help";
    /**
     * When present, main stops right after a passing checksum check, before the device model is
     * read or anything is sent.
     */
    private static final String FPTS_UPLOADER_ARG_VERIFY_ONLY = "verify-only";

    private static final String FPTS_LOG_CONTENT_TYPE = "text/plain";

    public static void main(String[] args) {
        System.out.println("Facebook Preload Test Suite Uploader" + FPTSConstants.FPTS_VERSION_STRING);
        System.out.println("Copyright 2004-present Facebook. All Rights Reserved.\n");
        Map<String, String> argMap = CommonUtils.parseArgs(args);
        if (argMap.containsKey(FPTS_UPLOADER_ARG_HELP)) {
            printUsage();
            return;
        }
        File containingFolder = null;
        try {
            // The folder that holds the running jar or class directory; both the log-name file and
            // the upload log are resolved against it.
            containingFolder = new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
        } catch (URISyntaxException e) {
            System.out.println("Could not get current path, quitting...\n");
            return;
        }

        String uuid = null;
        try {
            Config config = new ConfigManagerImpl().load();
            String partnerId = config.getPartnerId();
            // the uuid is the part after the ':' in the partner id
            if (partnerId != null && partnerId.length() > 0) {
                String[] kv = partnerId.split(":");
                // Exactly one ':' is required: "p:123" yields "123", while "a:b:c" gives three
                // parts and "p:" gives one (split drops the trailing empty part), so neither sets
                // a uuid and the run quits.
                if (kv.length == 2) {
                    uuid = kv[1];
                }
            }
            if (uuid == null) {
                // Thrown only to reach the catch below, so a bad partner id and a failed config
                // load print the same message.
                throw new IllegalStateException("Invalid uuid");
            }
        } catch (Exception e) {
            System.out.println("Configuration file error, quitting...\n");
            return;
        }

        String logFileName = null;
        // The parsed options are assumed to come first, so the argument at index argMap.size() is
        // taken as the log path; with no such argument, the path is the first line of the name
        // file.
        if (args.length > argMap.size()) {
            logFileName = args[argMap.size()];
        } else {
            logFileName = readSingleLineTextFile(new File(containingFolder, FPTSConstants.FPTS_LOG_NAME_FILE));
        }

        if (logFileName == null) {
            System.out.println("Could not get log file name, quitting...\n");
            return;
        }
        File logFile = new File(logFileName);
        if (!logFile.exists()) {
            System.out.println("Could not find log file, quitting...\n");
            return;
        }
        // Runs before the verify-only check, so --verify-only still reports a bad checksum.
        if (!verifyChecksum(logFile)) {
            System.out.println("Checksum is incorrect, quitting...\n");
            return;
        }
        if (argMap.containsKey(FPTS_UPLOADER_ARG_VERIFY_ONLY)) {
            System.out.println("Checksum is correct\n");
            return;
        }
        String deviceModel = readDeviceModel(logFile);
        if (deviceModel == null) {
            System.out.println("Could not get device model, quitting...\n");
            return;
        }

        System.out.println("Uploading " + logFileName + "...\n");
        try {
            // The system property fpts.report_api_url, when set, replaces the default endpoint.
            MultipartUtility multipart = new MultipartUtility(System.getProperty("fpts.report_api_url", FPTS_REPORT_API_URL), "UTF-8");
            multipart.addFormField("access_token", ACCESS_TOKEN);
            multipart.addFormField("uuid", uuid);
            multipart.addFormField("model", deviceModel);
            multipart.addFilePart("raw_report", logFile, FPTS_LOG_CONTENT_TYPE);

            List<String> response = new ArrayList<>();
            // Returns the HTTP status; response is handed in, and its lines are printed below
            // whatever the status.
            int status = multipart.finish(response);

            if (status == HttpURLConnection.HTTP_OK) {
                System.out.println("Uploaded successfully.\n");
            } else {
                System.out.println("Failed to Upload.\n");
            }

            System.out.println("SERVER REPLIED:" + status);
            for (String line : response) {
                System.out.println(line);
            }

            if (status == HttpURLConnection.HTTP_OK) {
                // Only HTTP 200 is recorded, as the log's canonical path followed by the first
                // reply line.
                saveUploadLog(new File(containingFolder, UPLOAD_LOG_FILE), logFile.getCanonicalPath(), response.get(0));
            }
        } catch (IOException ex) {
            System.err.println(ex);
        }

    }

    private static void printUsage() {
        System.out.println("Usage:\n");
        System.out.println("java -jar fptsuploader.jar [options] [FILE]");
        System.out.println("  options:");
        System.out.println("    --" + FPTS_UPLOADER_ARG_VERIFY_ONLY);
        System.out.println("      only verify the checksum of the log but don't upload");
        System.out.println("    --" + FPTS_UPLOADER_ARG_HELP);
        System.out.println("      show this usage");
        System.out.println("  FILE:");
        System.out.println("      path to the log file");
    }

    private static String readSingleLineTextFile(File file) {
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file))) {
            return bufferedReader.readLine();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Returns the value from the first line of exactly the form device_model=value;
     * "device_model=a=b" splits into three parts and "device_model=" into one, so both are
     * skipped. Null when no line matches or the file can't be read.
     */
    private static String readDeviceModel(File logFile) {
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(logFile))) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                String[] keyValue = line.split("=");
                if (keyValue.length == 2 && "device_model".equals(keyValue[0])) {
                    return keyValue[1];
                }
            }
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The hash covers the salt, then each non-checksum line in file order with its line ending
     * dropped. The Base64 of the 32-byte digest (44 characters, ending in one '=') must equal the
     * text after the first '=' of the checksum line, which keeps that padding. With several
     * checksum lines the last one wins; with none the stored value stays "" and the check fails,
     * as it does on any exception.
     */
    private static boolean verifyChecksum(File logFile) {
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(logFile))) {
            MessageDigest hashSum = MessageDigest.getInstance("SHA-256");
            String salt = "CHECKSUM_SALT_PLACEHOLDER";
            hashSum.update(salt.getBytes(), 0, salt.getBytes().length);
            String line;
            String checksum = "";
            // every line except the checksum line itself goes into the hash
            while ((line = bufferedReader.readLine()) != null) {
                if (line.startsWith("checksum=")) {
                    checksum = line.substring(line.indexOf('=') + 1);
                } else {
                    hashSum.update(line.getBytes(), 0, line.getBytes().length);
                }
            }
            byte[] hash = new byte[32];
            hashSum.digest(hash, 0, 32);
            String calculatedChecksum = Base64.getEncoder().encodeToString(hash);
            return checksum.equals(calculatedChecksum);
        } catch (NoSuchAlgorithmException | DigestException | IOException e) {
        }
        return false;
    }

    /**
     * Opens in append mode so earlier records are kept, writing one CRLF-ended "path, reply" line
     * per call; a write failure is only reported.
     */
    private static void saveUploadLog(File uploadLogFile, String logFileName, String response) {
        try (FileWriter fw = new FileWriter(uploadLogFile, true)) {
            fw.write(logFileName + ", " + response + "\r\n");
        } catch (IOException e) {
            System.out.println("Could not save upload log");
        }
    }
}
