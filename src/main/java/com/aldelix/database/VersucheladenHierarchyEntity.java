/*
 * Maps one row of the VersucheladenHierarchy table, keyed by a cnt the caller supplies. Text
 * fields start as empty strings and level starts at 0. Setters trim their input and also lowercase
 * language, so stored values carry no surrounding whitespace. Room builds rows through the
 * no-argument constructor and the setters, while the full constructor is for callers.
 */
package com.aldelix.database;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

@Entity(tableName = "VersucheladenHierarchy")
public class VersucheladenHierarchyEntity {
    /**
     * cnt is not generated, so the caller chooses it, and reusing an existing value makes the DAO
     * insert abort.
     */
    @PrimaryKey(autoGenerate = false)
    private int cnt;

    @NonNull
    private String categorieCode = "";

    @NonNull
    private String language = "";

    @NonNull
    private String categorie = "";

    @NonNull
    private String type = "";

    @NonNull
    private Integer level = 0;

    @NonNull
    private String searchFilter = "";

    @NonNull
    private String lastDateModified = "";

    public VersucheladenHierarchyEntity() {
    }

    /**
     * Room ignores this constructor. A null argument leaves that field at its default ("" or 0)
     * instead of reaching a setter, where trim would throw on null.
     */
    @Ignore
    public VersucheladenHierarchyEntity(int cnt,
                                        String categorieCode,
                                        String language,
                                        String categorie,
                                        String type,
                                        Integer level,
                                        String searchFilter,
                                        String lastDateModified) {

        this.cnt = cnt;

        if (categorieCode != null)
            this.setCategorieCode(categorieCode);

        if (language != null)
            this.setLanguage(language);

        if (categorie != null)
            this.setCategorie(categorie);

        if (type != null)
            this.setType(type);

        if (level != null)
            this.setLevel(level);

        if (searchFilter != null)
            this.setSearchFilter(searchFilter);

        if (lastDateModified != null)
            this.setLastDateModified(lastDateModified);
    }

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public String getCategorieCode() {
        return categorieCode;
    }

    public void setCategorieCode(String categorieCode) {
        // Trims surrounding whitespace; for example, "  A1 " is stored as "A1".
        this.categorieCode = categorieCode.trim();
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        // For example, " DE " is stored as "de". Queries that match on language therefore need a
        // lowercase argument to find rows set through here.
        this.language = language.toLowerCase().trim();
    }

    public String getCategorie() {
        return categorie;
    }

    public void setCategorie(String categorie) {
        this.categorie = categorie.trim();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type.trim();
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        // Stored exactly as given, without any trimming or normalisation.
        this.level = level;
    }

    public String getSearchFilter() {
        return searchFilter;
    }

    public void setSearchFilter(String searchFilter) {
        this.searchFilter = searchFilter.trim();
    }

    public String getLastDateModified() {
        return lastDateModified;
    }

    public void setLastDateModified(String lastDateModified) {
        this.lastDateModified = lastDateModified.trim();
    }
}
