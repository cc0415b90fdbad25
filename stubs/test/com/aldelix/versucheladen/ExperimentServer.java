// Stand-in for the experiment server (the v1 web service of the experiment catalogue that
// VersucheladenClientServer calls), written for this project's runs and tests: it binds 127.0.0.1
// on a free port and answers getcategories, getexperimentdirectory/lang/<L>/...,
// getfiles/<product>/lang/<L> and askupdates from the category list and the experiment documents
// in stubs/test/experimentserver (categories.tsv, experiments.tsv, docs/), building each XML reply
// and each base64 zip of a document when it is asked for.
package com.aldelix.versucheladen;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ExperimentServer {
    static final File DIR = new File("stubs/test/experimentserver");
    private static final String[] CATEGORY_TAGS = {"KategorieCode", "Kategorie", "Kategorie_EN", "Kategorie_FR",
            "Kategorie_ES", "Typ", "Ebene", "SuchFilter", "Last_Date_Modified"};
    private final HttpServer http;

    public ExperimentServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/versucheladen/vers/v1/", this::handle);
        http.start();
    }

    /** host:port, the form of the app's experiment server setting */
    public String address() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private static List<String[]> rows(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(new File(DIR, name).toPath(), StandardCharsets.UTF_8))
            if (!line.startsWith("#") && !line.isEmpty()) rows.add(line.split("\t"));
        return rows;
    }

    private static void tag(StringBuilder xml, String tag, String text) {
        xml.append('<').append(tag).append('>')
                .append(text.replace("&", "&amp;").replace("<", "&lt;")).append("</").append(tag).append('>');
    }

    /** the properties of an experiment row: file, productNumber, language, title, description, categorie, timestamp, fileVersion */
    private static void props(StringBuilder xml, String[] e) {
        tag(xml, "filename", e[0]);
        tag(xml, "productNumber", e[1]);
        tag(xml, "language", e[2]);
        tag(xml, "title", e[3]);
        tag(xml, "description", e[4]);
        tag(xml, "timestamp", e[6]);
        tag(xml, "fileVersion", e[7]);
        tag(xml, "fileType", "Experiment");
    }

    private static void newerFile(StringBuilder xml, String[] e) {
        xml.append("<newerFiles>");
        props(xml, e);
        xml.append("<categories>");
        tag(xml, "categorie", e[5]);
        xml.append("</categories></newerFiles>");
    }

    private static String zip(String file) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(file));
            zip.write(Files.readAllBytes(new File(DIR, "docs/" + file).toPath()));
            zip.closeEntry();
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    private void handle(HttpExchange ex) throws IOException {
        String request = ex.getRequestURI().getPath().substring("/versucheladen/vers/".length());
        String[] p = request.split("/");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><versucheladenResponse>");
        tag(xml, "request", request);
        int status = 200;
        if (p[1].equals("getcategories")) {
            xml.append("<hirarchy>");
            for (String[] c : rows("categories.tsv")) {
                xml.append("<kategorieen-Zeile>");
                for (int i = 0; i < CATEGORY_TAGS.length; i++) tag(xml, CATEGORY_TAGS[i], c[i]);
                xml.append("</kategorieen-Zeile>");
            }
            xml.append("</hirarchy>");
        } else if (p[1].equals("getexperimentdirectory") && p.length > 3) {
            xml.append("<Files>");
            for (String[] e : rows("experiments.tsv")) if (e[2].equals(p[3])) newerFile(xml, e);
            xml.append("</Files>");
        } else if (p[1].equals("askupdates")) {
            // the files the app holds, each answered when its timestamp or version differs
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("<requestedFile>(.*?)</requestedFile>").matcher(body);
            xml.append("<Files>");
            while (m.find()) {
                String held = m.group(1);
                for (String[] e : rows("experiments.tsv"))
                    if (held.contains("<productNumber>" + e[1] + "<") && held.contains("<language>" + e[2] + "<")
                            && !(held.contains("<timestamp>" + e[6] + "<") && held.contains("<fileVersion>" + e[7] + "<")))
                        newerFile(xml, e);
            }
            xml.append("</Files>");
        } else if (p[1].equals("getfiles") && p.length > 4) {
            xml.append("<filecollection>");
            for (String[] e : rows("experiments.tsv"))
                if (e[1].equals(p[2]) && e[2].equals(p[4])) {
                    xml.append("<file>");
                    props(xml, e);
                    tag(xml, "base64", "true");
                    tag(xml, "data", zip(e[0]));
                    xml.append("</file>");
                }
            xml.append("</filecollection>");
        } else {
            status = 404;
        }
        byte[] reply = xml.append("</versucheladenResponse>").toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        ex.sendResponseHeaders(status, reply.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply);
        }
    }
}
