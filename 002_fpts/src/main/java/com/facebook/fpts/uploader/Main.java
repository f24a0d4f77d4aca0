/*
 * Checks a test log's embedded SHA-256 checksum and, unless asked only to verify, uploads the log
 * with a uuid and device model as a multipart form to a report endpoint. main runs a fixed
 * sequence: parse flags, find the folder holding the running code, read the uuid from the config,
 * choose the log file, verify its checksum, read the device model, then post. Each failing step
 * prints a message and returns, so later steps run only when every earlier one succeeded. A
 * successful upload appends a record line to a file beside the running code.
 */
package com.facebook.fpts.uploader;

import com.facebook.fpts.common.CommonUtils;
import com.facebook.fpts.common.FPTSConstants;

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
    private static final String ACCESS_TOKEN = "YOUR_APP_ID|YOUR_APP_SECRET";
    private static final String FPTS_REPORT_API_URL = "https://graph.facebook.com/fpp_contract/device_test_report";
    private static final String UPLOAD_LOG_FILE = "fpts_upload_logs.txt";

    private static final String FPTS_UPLOADER_ARG_HELP = "help";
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
            // The folder holding the running jar or class directory; the default log-name file is
            // read from it and the upload record is written to it.
            containingFolder = new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
        } catch (URISyntaxException e) {
            System.out.println("Could not get current path, quitting...\n");
            return;
        }

        String uuid = null;
        Map<String, String> fptsConfig = CommonUtils.readFPTSConfig();
        if (fptsConfig != null) {
            String partnerId = fptsConfig.get("partner_id");
            if (partnerId != null) {
                // The partner_id value must split on ':' into exactly two parts, and the second
                // becomes the uuid: "abc:123" yields "123", while a value with no colon or with
                // extra colons leaves uuid null and ends the run.
                String[] kv = partnerId.split(":");
                if (kv.length == 2) {
                    uuid = kv[1];
                }
            }
        }
        if (uuid == null) {
            System.out.println("Configuration file error, quitting...\n");
            return;
        }

        String logFileName;
        // Treats the first argument after the parsed options as the log path; for example, with
        // args {"--verify-only", "log.txt"} and one parsed option, args[1] is used. Otherwise the
        // path is the first line of the log-name file beside the code.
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

        // Verification runs before the verify-only check, so --verify-only still reports a bad
        // checksum and exits.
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

        // Upload the file.
        try {
            // The endpoint can be replaced with the fpts.report_api_url system property, for
            // example when launched with -Dfpts.report_api_url=...; otherwise the constant URL is
            // used.
            MultipartUtility multipart = new MultipartUtility(System.getProperty("fpts.report_api_url", FPTS_REPORT_API_URL), "UTF-8");
            multipart.addFormField("access_token", ACCESS_TOKEN);
            multipart.addFormField("uuid", uuid);
            multipart.addFormField("model", deviceModel);
            multipart.addFilePart("raw_report", logFile, FPTS_LOG_CONTENT_TYPE);

            List<String> response = new ArrayList<>();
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
                // Only an HTTP 200 reply is recorded, pairing the log's canonical path with the
                // first reply line.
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

    /**
     * Returns only the first line, or null when the file is empty or cannot be read.
     */
    private static String readSingleLineTextFile(File file) {
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file))) {
            return bufferedReader.readLine();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Returns the value from the first line of the form device_model=VALUE. A line containing a
     * second '=' splits into more than two parts and is skipped. Null comes back if nothing
     * matches or reading fails.
     */
    private static String readDeviceModel(File logFile) {
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(logFile))) {

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                String[] keyValue = line.split("=");
                if (keyValue.length == 2 &&
                        "device_model".equals(keyValue[0])) {
                    return keyValue[1];
                }
            }

            return null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Hashes a fixed salt followed by every line not starting with checksum=, with line
     * terminators dropped by readLine, then compares the Base64 of the 32-byte digest with the
     * last checksum= value seen. Reordering, adding or removing lines changes the digest, though
     * switching between LF and CRLF endings does not. Any exception yields false.
     */
    private static boolean verifyChecksum(File logFile) {
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(logFile))) {
            MessageDigest hashSum = MessageDigest.getInstance("SHA-256");
            hashSum.update("CHECKSUM_SALT_PLACEHOLDER".getBytes(), 0, "CHECKSUM_SALT_PLACEHOLDER".getBytes().length);

            String line;
            String checksum = "";
            while ((line = bufferedReader.readLine()) != null) {
                if (line.startsWith("checksum=")) {
                    // Keeps everything after the first '=', so trailing '=' padding in the Base64
                    // value is preserved.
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
            return false;
        }
    }

    /**
     * Append mode adds one CRLF-terminated "path, response" line per successful upload without
     * overwriting earlier ones. A write failure only prints a message and does not change the
     * upload result.
     */
    private static void saveUploadLog(File uploadLogFile, String logFileName, String response) {
        try (FileWriter fw = new FileWriter(uploadLogFile, true)) {
            fw.write(logFileName + ", " + response + "\r\n");
        } catch (IOException e) {
            System.out.println("Could not save upload log");
        }
    }
}
