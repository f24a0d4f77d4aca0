/*
 * Saves test reports as JSON files in one output folder and reads them back. write copies a
 * JsonTestReportWriter's name, time and log into a JsonTestReport, turning each typed table row
 * into its own JSON string. It then writes the whole report with Gson to a file named from the
 * name and time. readAll walks the folder, parses each .json file through fromFile and drops any
 * that fail. Neither method throws on I/O trouble: write returns false and readAll returns an
 * empty list.
 */
package com.facebook.fpts.common.report;

import com.facebook.fpts.common.report.html.TableRowItem;
import com.facebook.fpts.common.utils.FileUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class JsonReportImpl implements JsonReport {

    private final Gson gson = new GsonBuilder().create();

    private final File outputFolder;

    public JsonReportImpl(File outputFolder) {
        this.outputFolder = outputFolder;
    }

    @Override
    public boolean write(JsonTestReportWriter jsonTestReportWriter) {
        // If the folder check fails, nothing is written and the caller gets false.
        if (!FileUtils.ensureDirectoryExist(outputFolder)) {
            return false;
        }

        JsonTestReport jsonTestReport = new JsonTestReport(jsonTestReportWriter.name, jsonTestReportWriter.time);
        jsonTestReport.getLog().putAll(jsonTestReportWriter.log);
        for (TableRowItem item : jsonTestReportWriter.tableRows) {
            // gson.toJson(Object) uses the item's runtime class, so TableHeader or TableData
            // fields are kept; readAll returns these as plain strings, not as rows.
            jsonTestReport.getTableRows().add(gson.toJson(item));
        }

        // For example, name "login" and time 42 give "login_42.json"; a second report with the
        // same name and time replaces the first, since FileWriter truncates.
        String fileName = String.format("%s_%d.json", jsonTestReport.name, jsonTestReport.time);
        File file = new File(outputFolder, fileName);
        try (FileWriter fw = new FileWriter(file)) {
            fw.write(gson.toJson(jsonTestReport));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }


    @Override
    public List<JsonTestReport> readAll() {
        // A failed folder check yields an empty list, the same result as a folder with no reports.
        if (!FileUtils.ensureDirectoryExist(outputFolder)) {
            return Collections.emptyList();
        }

        // Files.walk also descends into subfolders, so nested .json files are read too;
        // try-with-resources closes the stream.
        try (Stream<Path> paths = Files.walk(outputFolder.toPath())) {
            // Paths are sorted before filtering, so reports come back in lexicographic path order.
            return paths.sorted()
                    .filter(Files::isRegularFile)
                    .filter(path -> path.toString().endsWith(".json"))
                    .map(path -> fromFile(path.toFile()))
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return Collections.emptyList();
    }

    /**
     * Returns null on I/O or parse errors so that readAll's nonNull filter skips the bad file.
     */
    private JsonTestReport fromFile(File file) {
        try (JsonReader jsonReader = new JsonReader(new FileReader(file))) {
            return gson.fromJson(jsonReader, JsonTestReport.class);
        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
        }
        return null;
    }
}
