package com.aldelix.database;

import android.app.Application;
import android.arch.persistence.room.Room;
import android.support.v4.app.FragmentManager;

import com.aldelix.measure.MainApplication;
import com.aldelix.measure.area.manage.FileType;
import com.aldelix.measure.area.measure.New_Main_main_panel_experiments;
import com.aldelix.versucheladen.Categorie;
import com.aldelix.versucheladen.FileCont;
import com.aldelix.versucheladen.FileProps;
import com.aldelix.versucheladen.WSRequest;
import com.aldelix.versucheladen.worker.VersucheladenClientServer;
import com.aldelix.versucheladen.worker.VersucheladenExperimentFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 *
 * Versucheladen class - this class is the interface to work with the Versucheladen functionality
 *
 */
public class Versucheladen {
    /**
     * Shared by all instances; only the first constructor call opens the database, later instances
     * reuse it.
     */
    private static VersucheladenDB db = null;
    private VersucheladenClientServer versucheladenClientServer = new VersucheladenClientServer();
    private VersucheladenDBWork versucheladenDB = new VersucheladenDBWork();
    public static String dbNam = "versuche.db";
    public static String dbPath = "versucheDB";
    private FragmentManager fragmentManager;

    private Versucheladen() {
    }


    /**
     * constructor of Versucheladen class.
     *
     * @param fragmentManager is passed to the VersucheladenClientServer
     */
    public Versucheladen(FragmentManager fragmentManager) {
        versucheladenClientServer.setFragmentManager(fragmentManager);
        this.fragmentManager = fragmentManager;
        // The check and the assignment are not synchronized, so two instances built at once on
        // different threads could each open a database.
        if (db == null) {
            File dirMakeDB = new File(FileType.ROOT, dbPath);
            // The directory must exist before Room opens the file inside it; mkdirs returns false
            // and changes nothing if it is already there.
            dirMakeDB.mkdirs();
            VersucheladenExperimentFiles.initDirs();
            Application application = MainApplication.getMainActivity().getApplication();
            // build database
            db = Room.databaseBuilder(application,
                    VersucheladenDB.class, dirMakeDB.getPath() + "/" + dbNam)
                    .addMigrations()
                    .build();
        }
        // The DAO setters are static on VersucheladenDBWork, so every instance points all
        // VersucheladenDBWork objects at the same shared database.
        versucheladenDB.setHierarchyDAO(db.getVersucheladenHierarchyDAO());
        versucheladenDB.setExperimentsDAO(db.getVersucheladenExperimentsDAO());
    }

    /**
     * get the versucheladenClientServer object
     *
     * @return the versucheladenClientServer object
     */
    public VersucheladenClientServer getVersucheladenClientServer() {
        return versucheladenClientServer;
    }

    /**
     * get actual count of categories
     *
     * @return the actual count of categories
     */
    public int getCountHierarchy() {
        // A one-element array lets the anonymous Runnable write a result that the enclosing method
        // can read after the join.
        int[] erg = {0};
        // ThreadStart runs the query on a new thread but joins it before returning, so the caller
        // still blocks; Room rejects queries on the main thread, and this keeps them off it.
        new ThreadStart(new Runnable() {
            @Override
            public void run() {
                erg[0] = versucheladenDB.getHierarchyDAO().getCount();
            }
        }).run();
        return erg[0];
    }

    /**
     * generates categories according to the answer of the VersucheladenWebServer
     *
     * @param categorie the categories, the webserver answered with
     */
    public void createHierarchyEntries(Categorie categorie) {
        // Only these four languages are stored; the "rus" branch in createHierarchyEntry is never
        // reached from here.
        new ThreadStart(new Runnable() {
            @Override
            public void run() {
                versucheladenDB.createHierarchyEntry(categorie, "deu");
                versucheladenDB.createHierarchyEntry(categorie, "eng");
                versucheladenDB.createHierarchyEntry(categorie, "fra");
                versucheladenDB.createHierarchyEntry(categorie, "spa");
            }
        }).run();
    }


    /**
     * get a list of the sub categories of a main category
     *
     * @param language environmentLanguage
     * @param subCat   the main category
     * @return a list of the sub categories of a main category
     */
    public List<String> getDescriptionOfSubCat(String language, String subCat) {
        List[] erg = new List[1];
        new ThreadStart(new Runnable() {
            @Override
            public void run() {
                erg[0] = versucheladenDB.getHierarchyDAO().getDescriptionOfSubCat(language, subCat);
            }
        }).run();
        return erg[0];
    }


    /**
     * get a list of the main category of the sub categories
     *
     * @param language environmentLanguage
     * @param mainCat  the main category
     * @return a list of the main category of the sub categories
     */
    public List<String> getDescriptionOfMainCat(String language, String mainCat) {
        List[] erg = new List[1];
        new ThreadStart(new Runnable() {
            @Override
            public void run() {
                erg[0] = versucheladenDB.getHierarchyDAO().getDescriptionOfMainCat(language, mainCat);
            }
        }).run();
        return erg[0];
    }


    /**
     * get actual count of experiments in db
     *
     * @return actual count of experiments in db
     */
    public int getCountExperiments() {
        int[] erg = {0};
        new ThreadStart(new Runnable() {
            @Override
            public void run() {
                erg[0] = versucheladenDB.getExperimentsDAO().getCount();
            }
        }).run();
        return erg[0];
    }


    /**
     * create new entries in the experiment table in db
     *
     * @param file the file properties of the experiment
     * @return whether entries were inserted, updated or neither
     */
    public VersucheladenDBWork.CreateExp createExperimentEntries(FileProps file) {
        VersucheladenDBWork.CreateExp[] erg = new VersucheladenDBWork.CreateExp[]{VersucheladenDBWork.CreateExp.UnDef};
        new ThreadStart(new Runnable() {
            @Override
            public void run() {
                // Entries whose file type is missing are treated as experiments; any other type
                // leaves the result at UnDef.
                if (file.getFileTypeX() == null || (file.getFileTypeX() != null && file.getFileTypeX().equals("Experiment"))) {
                    erg[0] = versucheladenDB.createExperimentEntry(file);
                }
            }
        }).run();
        return erg[0];
    }


    /**
     * get all experiments with status installed in db
     *
     * @return the list of experiments with status installed
     */
    public List<VersucheladenExperimentsEntity> getAllLocalExperiments() {
        List[] erg = new List[1];
        new ThreadStart(new Runnable() {
            @Override
            public void run() {
                erg[0] = versucheladenDB.getExperimentsDAO().getAll4askupdate(VersucheladenExperimentsEntity.FILESTATUS_INST);
            }
        }).run();
        return erg[0];
    }


    /**
     * gets the count of experiments for a given language
     *
     * @param language according to the app language
     * @return the count of experiments for a given language
     */
    public int getCntExperiments4Lang(String language) {
        int[] erg = {0};
        new ThreadStart(new Runnable() {
            @Override
            public void run() {
                erg[0] = versucheladenDB.getExperimentsDAO().getCntExperiments4Lang(language);
            }
        }).run();
        return erg[0];
    }


    /**
     * get a list of sub categories of a specific main category
     *
     * @param language according to the app language
     * @param mainCat  the actual specific category
     * @return a list of sub categories of the main category
     */
    public List<String> getCategoriesOfMainSelect(String language, String mainCat) {
        List[] erg = new List[1];
        new ThreadStart(new Runnable() {
            @Override
            public void run() {
                // Matches a LIKE pattern on the category path; a main category "X" gives
                // "AKEH;X;%". A "%" or "_" inside mainCat is read as a wildcard.
                String searchPattern = "AKEH;" + mainCat + ";%";
                erg[0] = versucheladenDB.getExperimentsDAO().getCategoriesOfMainSelect(language, searchPattern);
            }
        }).run();
        return erg[0];
    }


    /**
     * get the experiments of a specific sub category
     *
     * @param language according to the app language
     * @param mainCat  the main category
     * @param subCat   the sub category
     * @return the experiments of a specific sub category
     */
    public List<VersucheladenExperimentsEntity> getExperimentsOfSubSelect(String language, String mainCat, String subCat) {
        List[] erg = new List[1];
        new ThreadStart(new Runnable() {
            @Override
            public void run() {
                // The subcategory must follow the main category with any segments between them,
                // e.g. "AKEH;X;%;Y;%".
                String searchPattern = "AKEH;" + mainCat + ";%;" + subCat + ";%";
                erg[0] = versucheladenDB.getExperimentsDAO().getExperimentsOfSubSelect(language, searchPattern);
            }
        }).run();
        return erg[0];
    }


    /**
     * get the number of experiments of a specific sub category
     *
     * @param language according to the app language
     * @param mainCat  the main category
     * @param subCat   the sub category
     * @return the number of experiments of a specific sub category
     */
    public int getCntExperimentsOfSubSelect(String language, String mainCat, String subCat) {
        int[] erg = new int[]{0};
        new ThreadStart(new Runnable() {
            @Override
            public void run() {
                String searchPattern = "AKEH;" + mainCat + ";%;" + subCat + ";%";
                erg[0] = versucheladenDB.getExperimentsDAO().getCntExperimentsOfSubSelect(language, searchPattern);
            }
        }).run();
        return erg[0];
    }


    /**
     * call the ask for updates web service
     */
    public void ask4Updates() {
        // Runs on its own thread; getAllLocalExperiments inside it starts and joins a further
        // thread.
        Thread thread = new Thread() {
            public void run() {
                super.run();
                WSRequest rAskUpdates = new WSRequest();
                ArrayList<FileProps> requestedFiles = new ArrayList<FileProps>();
                List<VersucheladenExperimentsEntity> localExperiments = getAllLocalExperiments();
                if (localExperiments != null) {
                    for (VersucheladenExperimentsEntity lExp : localExperiments) {
                        FileProps fileProps = new FileProps();
                        fileProps.setProductNumber(lExp.getProductNumber());
                        // Stored languages use the internal codes ("eng", "spa", "por"), while the
                        // server expects the external ones in upper case, e.g. "eng" becomes
                        // "ENU".
                        fileProps.setLanguage(convertLanguangeInt2Ext(lExp.getLanguage()).toUpperCase());
                        fileProps.setTimestamp(lExp.getTimeStamp());
                        fileProps.setFileVersion(lExp.getFileVersion());
                        requestedFiles.add(fileProps);
                        rAskUpdates.setRequestedFiles(requestedFiles);
                    }
                    // No request is sent when nothing is installed, so an empty list never reaches
                    // the server.
                    if (requestedFiles.size() != 0) {
                        getVersucheladenClientServer().fireVolleyRequest(1, "askupdates", rAskUpdates);
                    }
                }
            }
        };
        thread.start();
    }


    /**
     * call the get categories web service and the get experiment directory web service
     * get the catagories and the directories for the languages
     */
    public void updateAllCatsAndExps() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                // Categories are requested first; this only fires the request, so the category
                // answers can still arrive after the directory answers.
                getVersucheladenClientServer().fireVolleyRequest(0, "getcategories", null);
                List<String> languages = new ArrayList<String>();
                // The server names Spanish "ESP" and Portuguese "PORT", unlike the ISO codes; any
                // other locale only gets English.
                String loc = Locale.getDefault().getISO3Language().toUpperCase();
                switch (loc) {
                    case "DEU":
                    case "FRA":
                        languages.add(Locale.getDefault().getISO3Language().toUpperCase());
                        break;
                    case "SPA":
                        languages.add("ESP");
                        break;
                    case "POR":
                        languages.add("PORT");
                        break;
                }
                // English is always requested; under an English locale no other language is added,
                // so it is not sent twice.
                languages.add("ENU");
                for (String lang : languages) {
                    getVersucheladenClientServer().fireVolleyRequest(0,
                            "getexperimentdirectory/lang/" + lang.toUpperCase() + "/attribute/CL_VAPP/application/measureAPP",
                            null);
                }
            }
        };
        thread.start();
    }


    /**
     * sets the flag of the files entry in the experiments table of the db
     *
     * @param addViewInfo  is a inner class of Main_main_panel_experiments
     * @param fileStatusNI is a flag of VersucheladenExperimentsEntity
     */
    public void setExperimentFileStatus(New_Main_main_panel_experiments.AddViewInfo addViewInfo, String fileStatusNI) {
        List[] erg = new List[1];
        new ThreadStart(new Runnable() {
            @Override
            public void run() {
                erg[0] = versucheladenDB.getExperimentsDAO().searchEntryLangProdNr(addViewInfo.getProductNr(), addViewInfo.getLanguage());
                // Every stored row for this product number and language gets the new status, one
                // row per category.
                for (VersucheladenExperimentsEntity experimentsEntity : (List<VersucheladenExperimentsEntity>) erg[0]) {
                    experimentsEntity.setStatus(fileStatusNI);
                    versucheladenDB.getExperimentsDAO().updateEntry(experimentsEntity);
                }

            }
        }).run();
    }


    /**
     * stores the experiment file by using the VersucheladenExperimentFiles class
     *
     * @param fileCont is a specific response object of the webservice getfiles
     * @param addViewInfo is a inner class of Main_main_panel_experiments
     */
    public void createExperimentFileEntry(FileCont fileCont, New_Main_main_panel_experiments.AddViewInfo addViewInfo) {
        new ThreadStart(new Runnable() {
            @Override
            public void run() {
                versucheladenDB.createExperimentFileEntry(fileCont, addViewInfo);
            }
        }).run();
    }


    /**
     * fetches the experiment file directly from the server
     *
     * @param addViewInfo is a inner class of Main_main_panel_experiments
     */
    public void fetchExperimentFileFromServer(final New_Main_main_panel_experiments.AddViewInfo addViewInfo) {

        Thread thread = new Thread() {
            public void run() {
                super.run();
                String productNr = addViewInfo.getProductNr();
                String language = addViewInfo.getLanguage();
                // addViewInfo is passed on so the file that comes back can be tied to the view
                // that asked for it.
                getVersucheladenClientServer().fireVolleyRequest(0, "getfiles/" + productNr + "/lang/" + convertLanguangeInt2Ext(language).toUpperCase(), null, addViewInfo);
            }
        };
        thread.start();

    }


    /**
     * loads the experiment file with the given hash by using VersucheladenExperimentFiles
     *
     * @param expFileHash the hash of the experiment file
     * @return the result of fetchExpFile
     */
    public VersucheladenExperimentFiles getFileData(String expFileHash) {
        // fetchExpFile returns a VersucheladenExperimentFiles, which may differ from the object
        // built here.
        VersucheladenExperimentFiles versucheladenExperimentFile = new VersucheladenExperimentFiles(expFileHash);

        return versucheladenExperimentFile.fetchExpFile();
    }


    /**
     * Turns server language codes into stored ones: "ENU" gives "eng", "ESP" gives "spa", "PORT"
     * gives "por"; anything else is only lower-cased. A null language throws.
     */
    static String convertLanguangeExt2Int(String language) {
        String lang = language;
        switch (language.toLowerCase()) {
            case "enu":
                lang = "eng";
                break;
            case "port":
                lang = "por";
                break;
            case "esp":
                lang = "spa";
                break;
        }
        return lang.toLowerCase();
    }

    /**
     * Reverse of convertLanguangeExt2Int: "eng" gives "enu", "spa" gives "esp", "por" gives
     * "port"; the caller upper-cases the result for the server.
     */
    static String convertLanguangeInt2Ext(String language) {
        String lang = language;
        switch (language.toLowerCase()) {
            case "eng":
                lang = "enu";
                break;
            case "por":
                lang = "port";
                break;
            case "spa":
                lang = "esp";
                break;

        }
        return lang.toLowerCase();
    }

    public static String getLanguageFromLocalSettings() {
        return Locale.getDefault().getISO3Language().toLowerCase();
    }

    /**
     * Runs a task on a worker thread and waits for it to finish, so results written by the task
     * are visible once run returns.
     */
    private class ThreadStart {
        private Runnable run = null;

        private ThreadStart() {
        }

        /**
         * constructor of ThreadStart
         *
         * @param run the runnable to execute
         */
        public ThreadStart(Runnable run) {
            this.run = run;
        }

        /**
         * run the executable in a new thread and join it to the current
         */
        public void run() {
            try {
                Thread thread = new Thread() {
                    public void run() {
                        ThreadStart.this.run.run();
                        super.run();

                    }
                };
                thread.start();
                thread.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
