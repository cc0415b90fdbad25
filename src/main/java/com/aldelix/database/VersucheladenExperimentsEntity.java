/*
 * Maps one table row to a Room entity: cnt is the primary key chosen by the caller, and the other
 * eleven columns hold text. Every text field except status starts as "" and changes only through
 * setters that trim it, and lowercase language, so those fields are never null. Room fills rows
 * through the no-argument constructor and the setters. The @Ignore constructor is for application
 * code and uses the same setters.
 */
package com.aldelix.database;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * Row of the experiment catalogue, one per experiment file and category; the setters normalise
 * text so that stored values compare consistently in queries.
 */
@Entity(tableName = "VersucheladenExperiments")
public class VersucheladenExperimentsEntity {
    /**
     * Values of status: not installed, installed, being installed, and installed with a newer
     * version on the server.
     */
    public static final String FILESTATUS_NI = "NI";
    public static final String FILESTATUS_INST = "INSTALLED";
    public static final String FILESTATUS_INSTALLING = "INSTALLING";
    public static final String FILESTATUS_UPDATE = "UPDATE";

    /**
     * autoGenerate is false, so the caller must choose a unique cnt before inserting; an insert
     * that reuses one is aborted.
     */
    @PrimaryKey(autoGenerate = false)
    private int cnt;

    /**
     * The "" default keeps the NonNull column valid for an entity built with the no-argument
     * constructor that never gets a filename.
     */
    @NonNull
    private String filename = "";

    @NonNull
    private String timeStamp = "";

    @NonNull
    private String categorie = "";

    @NonNull
    private String fileVersion = "";

    @NonNull
    private String productNumber = "";

    @NonNull
    private String language = "";

    @NonNull
    private String description = "";

    /**
     * A title left at "" keeps the row out of the sub-select list and count queries, which filter
     * on title != ''.
     */
    @NonNull
    private String title = "";

    @NonNull
    private String fileType = "";

    @NonNull
    private String fileHash = "";

    /**
     * The only nullable column.
     */
    private String status;

    public VersucheladenExperimentsEntity() {
    }

    /**
     * Null arguments are skipped, so those fields keep their defaults; the setters would otherwise
     * throw on null.
     */
    @Ignore
    public VersucheladenExperimentsEntity(int cnt,
                                          String filename,
                                          String timeStamp,
                                          String categorie,
                                          String fileVersion,
                                          String productNumber,
                                          String language,
                                          String description,
                                          String title,
                                          String fileType,
                                          String fileHash,
                                          String status) {

        // cnt is assigned directly because an int needs no normalisation.
        this.cnt = cnt;

        if (filename != null)
            this.setFilename(filename);

        if (timeStamp != null)
            this.setTimeStamp(timeStamp);

        if (categorie != null)
            this.setCategorie(categorie);

        if (fileVersion != null)
            this.setFileVersion(fileVersion);

        if (productNumber != null)
            this.setProductNumber(productNumber);

        if (language != null)
            this.setLanguage(language);

        if (description != null)
            this.setDescription(description);

        if (title != null)
            this.setTitle(title);

        if (fileType != null)
            this.setFileType(fileType);

        if (fileHash != null)
            this.setFileHash(fileHash);

        // status skips both the null check and normalisation, so null and untrimmed text are kept
        // as given.
        this.status = status;
    }

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        // Surrounding whitespace is dropped, so " a.pdf " is stored as "a.pdf".
        this.filename = filename.trim();
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp.trim();
    }

    public String getCategorie() {
        return categorie;
    }

    public void setCategorie(String categorie) {
        this.categorie = categorie.trim();
    }

    public String getFileVersion() {
        return fileVersion;
    }

    public void setFileVersion(String fileVersion) {
        this.fileVersion = fileVersion.trim();
    }

    public String getProductNumber() {
        return productNumber;
    }

    public void setProductNumber(String productNumber) {
        this.productNumber = productNumber.trim();
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        // Lowercasing here means queries should pass the language already lowercased.
        this.language = language.toLowerCase().trim();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description.trim();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title.trim();
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType.trim();
    }

    public String getFileHash() {
        return fileHash;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash.trim();
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        // Unlike every other setter, this one stores the value exactly as given, including null
        // and surrounding spaces.
        this.status = status;
    }
}
