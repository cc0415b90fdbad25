package com.aldelix.database;

import android.content.Intent;
import android.util.Base64;

import com.aldelix.measure.MainApplication;
import com.aldelix.measure.Utils;
import com.aldelix.measure.area.measure.New_Main_main_panel_experiments;
import com.aldelix.versucheladen.Categorie;
import com.aldelix.versucheladen.FileCont;
import com.aldelix.versucheladen.FileProps;
import com.aldelix.versucheladen.worker.VersucheladenExperimentFiles;

import java.util.List;

/**
 * This class works with the API and the Versucheladen DB.
 */
public class VersucheladenDBWork {
    /**
     * Enumeration datatype for return code of createExperimentEntry has entries of INSERT, UPDATE and UnDef
     */
    enum CreateExp {
        INSERT,
        UPDATE,
        UnDef,

    }

    ;
    /**
     * Static, so setting a DAO on any instance changes it for all instances.
     */
    protected static VersucheladenHierarchyDAO hierarchyDAO;

    /**
     * getter for VersucheladenHierarchyDAO
     *
     * @return VersucheladenHierarchyDAO
     */
    public static VersucheladenHierarchyDAO getHierarchyDAO() {
        return hierarchyDAO;
    }

    /**
     * setter for VersucheladenHierarchyDAO
     *
     * @param hierarchyDAO
     */
    public static void setHierarchyDAO(VersucheladenHierarchyDAO hierarchyDAO) {
        VersucheladenDBWork.hierarchyDAO = hierarchyDAO;
    }

    protected static VersucheladenExperimentsDAO experimentsDAO;

    /**
     * getter for  VersucheladenExperimentsDAO
     *
     * @return  VersucheladenExperimentsDAO
     */
    public static VersucheladenExperimentsDAO getExperimentsDAO() {
        return experimentsDAO;
    }

    /**
     * setter for VersucheladenExperimentsDAO
     *
     * @param experimentsDAO
     */
    public static void setExperimentsDAO(VersucheladenExperimentsDAO experimentsDAO) {
        VersucheladenDBWork.experimentsDAO = experimentsDAO;
    }

    /**
     * insert VersucheladenHierarchyEntity entry into the db
     *
     * @param entity VersucheladenHierarchyEntity
     */
    void insertNewHierarchy(VersucheladenHierarchyEntity entity) {
        hierarchyDAO.insertNewEntry(entity);
    }

    /**
     * search the hierarchy entries of a category in the given language
     */
    List<VersucheladenHierarchyEntity> searchHierarchyEntry(Categorie categorie, String language) {
        // The level is passed as the raw string from the category, while createHierarchyEntry
        // stores it as an Integer.
        List<VersucheladenHierarchyEntity> res = hierarchyDAO.searchEntry(categorie.getCategorieCodeX(), language, categorie.getTypeX(), categorie.getLevelX());
        return res;
    }

    /**
     * does nothing yet
     *
     * @param entity
     */
    void insertNewExperiment(VersucheladenExperimentsEntity entity) {

    }

    /**
     * does nothing yet
     */
    void updateHierarchyEntry(VersucheladenExperimentsEntity entiy) {

    }

    /**
     * update VersucheladenHierarchyEntity entry in the db
     */
    void updateHierarchyEntry(VersucheladenHierarchyEntity entity) {
        hierarchyDAO.updateEntry(entity);
    }

    /**
     * search the experiment entries of a file for the given category entry
     */
    List<VersucheladenExperimentsEntity> searchExperimentEntry(FileProps fileProps, String categorieEntry) {
        List<VersucheladenExperimentsEntity> res = experimentsDAO.searchEntry(fileProps.getProductNumberX(), Versucheladen.convertLanguangeExt2Int(fileProps.getLanguageX().toLowerCase()), categorieEntry);
        return res;
    }

    /**
     * insert the category in the given language, or update it if its modification date changed;
     * categories without a text in that language are skipped
     */
    protected void createHierarchyEntry(Categorie categorie, String language) {
        VersucheladenHierarchyEntity entity;
        // An unlisted language leaves this empty, so nothing is written for it.
        String categorieLangX = "";
        switch (language) {
            case "deu":
                categorieLangX = categorie.getCategorieDEX();
                break;
            case "eng":
                categorieLangX = categorie.getCategorieENX();
                break;
            case "fra":
                categorieLangX = categorie.getCategorieFRX();
                break;
            case "spa":
                categorieLangX = categorie.getCategorieESX();
                break;
            case "rus":
                categorieLangX = categorie.getCategorieRUX();
                break;
        }
        // A category with no text in this language is skipped; a null text would throw here.
        if (!categorieLangX.equals("")) {
            List<VersucheladenHierarchyEntity> hierarchy = searchHierarchyEntry(categorie, language);
            if (hierarchy.size() == 0) {
                // The new key is the row count plus one, e.g. 5 rows give key 6; if rows were ever
                // deleted this can collide with an existing key.
                entity = new VersucheladenHierarchyEntity(VersucheladenDBWork.getHierarchyDAO().getCount() + 1, categorie.getCategorieCodeX(), language,
                        categorieLangX, categorie.getTypeX(), Integer.valueOf(categorie.getLevelX()),
                        categorie.getSearchFilterX(), categorie.getLastDateModifiedX());
                insertNewHierarchy(entity);
            } else {
                entity = hierarchy.get(0);
                // Only a changed modification date triggers an update; the existing key, code,
                // language and search filter are kept.
                if (!entity.getLastDateModified().equals(categorie.getLastDateModifiedX())) {
                    entity = new VersucheladenHierarchyEntity(entity.getCnt(), entity.getCategorieCode(), entity.getLanguage(),
                            categorieLangX, categorie.getTypeX(), Integer.valueOf(categorie.getLevelX()), entity.getSearchFilter(), categorie.getLastDateModifiedX());
                    updateHierarchyEntry(entity);
                }
            }
        }
    }

    /**
     * insert an entry per category of the file, or mark installed entries as UPDATE
     * if timestamp or file version changed
     */
    protected CreateExp createExperimentEntry(FileProps fileProps) {
        CreateExp retval = CreateExp.UnDef;
        VersucheladenExperimentsEntity entity;

        // A file with no categories leaves the result as UnDef.
        if (fileProps.getCategorieX() != null) {
            for (String categorieEntry : fileProps.getCategorieX()) {
                List<VersucheladenExperimentsEntity> experimentsEntity = searchExperimentEntry(fileProps, categorieEntry);
                // One row is stored per category of the file. If the file has several categories,
                // the result reflects the last one that changed anything.
                if (experimentsEntity.size() == 0) {
                    entity = new VersucheladenExperimentsEntity(VersucheladenDBWork.getExperimentsDAO().getCount() + 1, fileProps.getFilenameX(),
                            fileProps.getTimestampX(), categorieEntry, fileProps.getFileVersionX(), fileProps.getProductNumberX(),
                            Versucheladen.convertLanguangeExt2Int(fileProps.getLanguageX()), fileProps.getDescriptionX(), fileProps.getTitleX(), "Experiment", "",
                            VersucheladenExperimentsEntity.FILESTATUS_NI);
                    // New rows start as not installed, with an empty hash and type "Experiment".
                    experimentsDAO.insertNewEntry(entity);
                    retval = CreateExp.INSERT;
                } else {
                    for (VersucheladenExperimentsEntity experimentsEntityEntry : experimentsEntity) {
                        // Only installed rows are marked UPDATE; rows that are not installed keep
                        // their old metadata.
                        if (experimentsEntityEntry.getStatus().equals(VersucheladenExperimentsEntity.FILESTATUS_INST)) {
                            if (!experimentsEntityEntry.getTimeStamp().equals(fileProps.getTimestampX()) ||
                                    !experimentsEntityEntry.getFileVersion().equals(fileProps.getFileVersionX())) {
                                entity = new VersucheladenExperimentsEntity(experimentsEntityEntry.getCnt(), fileProps.getFilenameX(),
                                        fileProps.getTimestampX(), categorieEntry, fileProps.getFileVersionX(), fileProps.getProductNumberX(),
                                        Versucheladen.convertLanguangeExt2Int(fileProps.getLanguageX()), fileProps.getDescriptionX(), fileProps.getTitleX(), experimentsEntityEntry.getFileType(),
                                        experimentsEntityEntry.getFileHash(),
                                        VersucheladenExperimentsEntity.FILESTATUS_UPDATE);
                                experimentsDAO.updateEntry(entity);
                                retval = CreateExp.UPDATE;
                            }
                        }
                    }
                }
            }
        }
        return retval;
    }

    /**
     * replace the stored experiment file by the one in the response and mark its entries as installed
     */
    public void createExperimentFileEntry(FileCont response, New_Main_main_panel_experiments.AddViewInfo addViewInfo) {
        // Hashes are read before the new file is written, so all earlier files for this product
        // and language can be removed.
        List<String> hashes2Delete = experimentsDAO.getHash4EntryLangProdNr(response.getProductNumberX(), Versucheladen.convertLanguangeExt2Int(response.getLanguageX()));
        // The file name is a SHA-512 hash of the concatenated metadata, so a new timestamp or
        // version gives a new file.
        String hashFile = Utils.calculateSHA512(response.getProductNumberX() + response.getTimestampX() + response.getFileVersionX() + response.getFileTypeX() + response.getLanguageX());

        for (String hash2Delete : hashes2Delete) {
            VersucheladenExperimentFiles versucheladenExperimentFile = new VersucheladenExperimentFiles(hash2Delete);
            // Deleting first means that if the new hash equals an old one, the file removed is
            // then written again below.
            versucheladenExperimentFile.deleExpFile();
        }
        VersucheladenExperimentFiles versucheladenExperimentFile = new VersucheladenExperimentFiles(hashFile, Base64.decode(response.getDataX(), Base64.DEFAULT));
        versucheladenExperimentFile.createExpFile();
        // set the new hash and the installed status on all entries of this product number and language
        List<VersucheladenExperimentsEntity> versucheladenExperimentsEntityList = experimentsDAO.searchEntryLangProdNr(response.getProductNumberX(),
                Versucheladen.convertLanguangeExt2Int(response.getLanguageX().toLowerCase()));
        for (VersucheladenExperimentsEntity versucheladenExperimentsEntity : versucheladenExperimentsEntityList) {
            versucheladenExperimentsEntity.setFileHash(hashFile);
            versucheladenExperimentsEntity.setStatus(VersucheladenExperimentsEntity.FILESTATUS_INST);
            experimentsDAO.updateEntry(versucheladenExperimentsEntity);
        }
        if (addViewInfo != null) {
            addViewInfo.setFileStatus(VersucheladenExperimentsEntity.FILESTATUS_INST);
            addViewInfo.setFileHash(hashFile);
        }

        Intent filterUpdate = new Intent("com.aldelix.measure.area.measure.New_Main_main_panel_experiments.UPDATEVIEWHANDLER");
        // Sent only after the database rows are updated, so receivers read the new status and
        // hash.
        MainApplication.getMainActivity().sendBroadcast(filterUpdate);
        // now it is possible to display the new maybe updated file directly
        Intent filterDisplay = new Intent("com.aldelix.measure.area.measure.New_Main_main_panel_experiments.DISPLAYHANDLER");
        filterDisplay.putExtra("com.aldelix.measure.area.measure.New_Main_main_panel_experiments.EXPERIMENTHASH", hashFile);
        MainApplication.getMainActivity().sendBroadcast(filterDisplay);
    }

}
