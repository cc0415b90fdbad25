/*
 * Buffers batches of LabDataInfo records handed in from other threads and hands them back out in
 * ascending index order, each record once. Incoming batches go into a locked queue. A fill task on
 * a private handler thread copies each unprocessed batch's records into a map keyed by getIndex()
 * and flags the batch, and getLabDataInfoArrayList returns every record not yet handed out and
 * flags it. Two purge tasks on the same thread drop flagged batches from the queue and indices
 * whose records are all flagged. The three tasks repost themselves at fixed intervals until
 * destroy asks each for a last pass, after which the thread stops and a broadcast is sent.
 */
package com.aldelix.measure.SWRLabDataInfoCache;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.teldazo.util.LabDataInfo;
import com.aldelix.measure.MainApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The constructor starts the background tasks, and they keep rescheduling themselves until destroy
 * is called.
 */
public class SWRLabDataInfoCache {
    /**
     * Queue of incoming batches, written by the threads that addArrayIncomingLabData starts and
     * read by the fill and queue-purge tasks.
     */
    private QueArrayLabData arrayIncomingLabData = null;
    /**
     * Records grouped by getIndex(); it is filled on the handler thread and drained by
     * getLabDataInfoArrayList on the caller's thread.
     */
    private LabData labDataCache = null;
    /**
     * Count of records copied into the cache but not yet returned; it is raised by the fill task
     * and lowered by getLabDataInfoArrayList, both under the labDataCache lock.
     */
    private int privDataInCache = 0;
    /**
     * Public copy of privDataInCache, refreshed at the end of each fill pass and of each
     * getLabDataInfoArrayList call.
     */
    public int dataInCache = 0;

    /**
     * Each mutating or size call locks the list itself, but get(int) is not overridden, so callers
     * wrap get in their own synchronized block on the same object.
     */
    private class QueArrayLabData extends ArrayList<QueLabDataEntry> {
        @Override
        public int size() {
            synchronized (this) {
                return super.size();
            }
        }
        @Override
        public boolean add(QueLabDataEntry entry) {
            synchronized (this) {
                return super.add(entry);
            }
        }
        @Override
        public boolean remove(Object o) {
            synchronized (this) {
                return super.remove(o);
            }
        }
        @Override
        public void add(int i, QueLabDataEntry entry) {
            synchronized (this) {
                super.add(i, entry);
            }
        }
        @Override
        public QueLabDataEntry remove(int i) {
            synchronized (this) {

                return super.remove(i);
            }
        }
        @Override
        public boolean addAll (Collection<? extends QueLabDataEntry> collection) {
            synchronized (this) {
                return super.addAll(collection);
            }
        }
        @Override
        public boolean addAll (int i, Collection<? extends QueLabDataEntry> collection) {
            synchronized (this) {
                return super.addAll(i, collection);
            }
        }
        // Iteration is not supported by this container.
        @Override
        public Iterator<QueLabDataEntry> iterator() {
            return null;
        }
        SWRLabDataInfoCache.labDataContainerStateEnum state;
    }
    /**
     * One batch as passed to addArrayIncomingLabData; processed turns true once all its records
     * have been copied into the cache, which makes it eligible for the queue purge.
     */
    private class QueLabDataEntry {
        ArrayList<LabDataInfo> labDataInfos;
        boolean processed = false;

        public QueLabDataEntry(ArrayList<LabDataInfo> labDataInfos) {
            this.labDataInfos = labDataInfos;
        }
    }

    /**
     * processed turns true once getLabDataInfoArrayList has returned this record; an index is
     * purged only when all its entries are flagged.
     */
    private class LabDataEntry {
        LabDataInfo labDataInfo;
        boolean processed = false;
        public LabDataEntry(LabDataInfo labDataInfo) {
            this.labDataInfo = labDataInfo;
        }
    }

    /**
     * The keySet, values and entrySet views stay backed by the map, so the lock taken here covers
     * only the call itself, and a caller walking a view must hold the map's lock, as
     * getLabDataInfoArrayList does.
     */
    private class LabData extends HashMap<Integer, ArrayList<LabDataEntry>> {
        public int size() {
            synchronized (this) {
                return super.size();
            }
        }
        public ArrayList<LabDataEntry> get(Object key) {
            synchronized (this) {
                return super.get(key);
            }
        }
        public boolean containsKey(Object key) {
            synchronized (this) {
                return super.containsKey(key);
            }
        }
        public ArrayList<LabDataEntry> put(Integer key, ArrayList<LabDataEntry> aray) {
            synchronized (this) {
                return super.put(key, aray);
            }
        }
        public void putAll(Map<? extends Integer, ? extends ArrayList<LabDataEntry>> m) {
            synchronized (this) {
                super.putAll(m);
            }
        }
        public ArrayList<LabDataEntry> remove(Object key) {
            synchronized (this) {
                return super.remove(key);
            }
        }
        public boolean remove(Object key, Object value) {
            synchronized (this) {
                return super.remove(key, value);
            }
        }
        public boolean containsValue(Object value) {
            synchronized (this) {
                return super.containsValue(value);
            }
        }
        public Set<Integer> keySet() {
            synchronized (this) {
                return super.keySet();
            }
        }
        public Collection<ArrayList<LabDataEntry>> values() {
            synchronized (this) {
                return super.values();
            }
        }
        public Set<Entry<Integer, ArrayList<LabDataEntry>>> entrySet() {
            synchronized (this) {
                return super.entrySet();
            }
        }
        SWRLabDataInfoCache.labDataContainerStateEnum state;
    }
    /**
     * RUN does the work and reschedules, PAUSE reschedules without working, LAST works once more
     * and then turns into QUIT, and QUIT does nothing, which destroyRun waits for.
     */
    enum periodicHandlerStateEnum {RUN, PAUSE, LAST, QUIT}
    /**
     * Marks what access is in progress on a container; it is set inside each locked section and
     * reset to FREE before the lock is released.
     */
    enum labDataContainerStateEnum {READ, WRITE, FREE}

    /**
     * Each call starts its own thread that waits for the queue lock, so batches from calls made
     * close together may land in a different order than the calls. The list is kept by reference
     * and read later on the handler thread.
     */
    public void addArrayIncomingLabData(ArrayList<LabDataInfo> labDataInfoArrayList) {
        new Thread() {
            @Override
            public void run() {
                synchronized (arrayIncomingLabData) {
                    arrayIncomingLabData.state = labDataContainerStateEnum.WRITE;
                    super.run();
                    arrayIncomingLabData.add(new QueLabDataEntry(labDataInfoArrayList));
                    arrayIncomingLabData.state = labDataContainerStateEnum.FREE;
                }
            }
        }.start();
    }

    /**
     * Runs only from the fill task on the handler thread; the bucket for a new index is created on
     * first use, so duplicate indices just append to the same list.
     */
    private void addLabDataCache(LabDataInfo labDataInfo){
        synchronized (labDataCache) {
            labDataCache.state = labDataContainerStateEnum.WRITE;
            int index = labDataInfo.getIndex();
            ArrayList<LabDataEntry> array = labDataCache.get(index);
            if (array == null) {
                array = new ArrayList<>();
                labDataCache.put(index, array);
            }
            array.add(new LabDataEntry(labDataInfo));
            labDataCache.state = labDataContainerStateEnum.FREE;
        }
    }

    /**
     * Walks the indices in ascending order and, within an index, in arrival order, returning only
     * unflagged records and flagging them. Example: with {5:[a(flagged), b], 2:[c]} and a count of
     * 2, it returns [c, b] and leaves the count at 0. An empty cache returns an empty list.
     */
    public ArrayList<LabDataInfo> getLabDataInfoArrayList() {
        ArrayList<LabDataInfo> ret = new ArrayList<>();

        synchronized (labDataCache) {
            labDataCache.state = labDataContainerStateEnum.READ;
            Set<Integer> keys = labDataCache.keySet();
            int size = keys.size();
            if (size != 0){
                Integer[] keysArray = keys.toArray(new Integer[size]);
                Arrays.sort(keysArray);
                for (int j = 0; j < keysArray.length; j++) {
                    ArrayList<LabDataEntry> array = labDataCache.get(keysArray[j]);
                    for (int i = 0; i < array.size(); i++) {
                        LabDataEntry labDataEntry = array.get(i);
                        if (!labDataEntry.processed){
                            ret.add(labDataEntry.labDataInfo);
                            labDataEntry.processed = true;
                        }
                    }
                }
            }
            labDataCache.state = labDataContainerStateEnum.FREE;
            // Lowered inside the same lock the fill task holds when raising the counter, so the
            // two threads never lose an update.
            privDataInCache -= ret.size();
            dataInCache = privDataInCache;
        }
        return ret;
    }

    private periodicHandlerStateEnum purgeArrayIncomingLabDataState;
    private periodicHandlerStateEnum purgeLabDataCacheState;
    private periodicHandlerStateEnum fillLabDataCacheState;

    private Handler purgeArrayIncomingLabDataHandler;
    private Handler purgeLabDataCacheHandler;
    private Handler fillLabDataCacheHandler;

    /**
     * Removes flagged batches from the queue every 73 ms. The index advances only when an entry is
     * kept, because a removal shifts the later entries down: for [p, p, u] it removes at 0 twice,
     * keeps u, and stops.
     */
    private Runnable purgeArrayIncomingLabDataRun = new Runnable() {

        @Override
        public void run() {
            if (purgeArrayIncomingLabDataState == periodicHandlerStateEnum.RUN ||
                    purgeArrayIncomingLabDataState == periodicHandlerStateEnum.LAST) {
                for (int i = 0; i < arrayIncomingLabData.size();) {
                    QueLabDataEntry entry;
                    synchronized(arrayIncomingLabData) {
                        arrayIncomingLabData.state = labDataContainerStateEnum.READ;
                        entry = arrayIncomingLabData.get(i);
                        arrayIncomingLabData.state = labDataContainerStateEnum.FREE;
                    }
                    if (entry.processed) {
                        synchronized (arrayIncomingLabData) {
                            arrayIncomingLabData.state = labDataContainerStateEnum.WRITE;
                            // Removal is by object, and QueLabDataEntry keeps the default identity
                            // equality, so this removes exactly this batch even if another holds
                            // an equal list.
                            arrayIncomingLabData.remove(entry);
                            arrayIncomingLabData.state = labDataContainerStateEnum.FREE;
                        }
                    }
                    else
                        i++;
                }
            }

            if (purgeArrayIncomingLabDataState == periodicHandlerStateEnum.RUN ||
                    purgeArrayIncomingLabDataState == periodicHandlerStateEnum.PAUSE) {
                purgeArrayIncomingLabDataHandler.postDelayed(purgeArrayIncomingLabDataRun, purgeArrayIncomingLabDataIntervalMs);
            }
            if (purgeArrayIncomingLabDataState == periodicHandlerStateEnum.LAST) {
                purgeArrayIncomingLabDataState = periodicHandlerStateEnum.QUIT;
            }
        }
    };


    /**
     * Drops every index whose entries are all flagged, every 97 ms. An index with an empty list
     * also counts as all flagged.
     */
    private Runnable purgeLabDataCacheRun = new Runnable() {

        @Override
        public void run() {
            if (purgeLabDataCacheState == periodicHandlerStateEnum.RUN ||
                    purgeLabDataCacheState == periodicHandlerStateEnum.LAST) {
                Integer[] keysArray;
                ArrayList<LabDataEntry> array;
                boolean allProcessed;
                int r, q;
                Set<Integer> keys = labDataCache.keySet();
                keysArray = keys.toArray(new Integer[labDataCache.size()]);
                Arrays.sort(keysArray);
                q = 0;
                while (q < keysArray.length) {
                    synchronized (labDataCache) {
                        labDataCache.state = labDataContainerStateEnum.READ;
                        array = labDataCache.get(keysArray[q]);
                        labDataCache.state = labDataContainerStateEnum.FREE;
                        allProcessed = true;
                    }
                    for (r = 0; r < array.size(); r++) {
                        if (!array.get(r).processed) {
                            allProcessed = false;
                        }
                    }

                    // After a removal the key array is rebuilt and q is left unchanged, so the
                    // next key slides into slot q. Example: keys [2, 5, 7] with 2 fully flagged
                    // become [5, 7], and q = 0 now checks 5.
                    if (allProcessed) {
                        synchronized (labDataCache) {
                            labDataCache.state = labDataContainerStateEnum.WRITE;
                            labDataCache.remove(keysArray[q]);
                            labDataCache.state = labDataContainerStateEnum.FREE;
                        }
                        Set<Integer> keys2 = labDataCache.keySet();
                        keysArray = keys2.toArray(new Integer[labDataCache.size()]);
                        Arrays.sort(keysArray);
                    }
                    else
                        q++;
                }

            }

            if (purgeLabDataCacheState == periodicHandlerStateEnum.RUN ||
                    purgeLabDataCacheState == periodicHandlerStateEnum.PAUSE) {
                purgeLabDataCacheHandler.postDelayed(purgeLabDataCacheRun, purgeLabDataCacheIntervalMs);
            }
            if (purgeLabDataCacheState == periodicHandlerStateEnum.LAST) {
                purgeLabDataCacheState = periodicHandlerStateEnum.QUIT;
            }
        }
    };

    /**
     * Copies each unprocessed batch into the cache every 43 ms and flags it afterward, so a batch
     * is never flagged before all its records are in. Because all three tasks share one looper,
     * the purge tasks never run in the middle of a fill pass.
     */
    private Runnable fillLabDataCacheRun = new Runnable() {

        @Override
        public void run() {
            if (fillLabDataCacheState == periodicHandlerStateEnum.RUN ||
                    fillLabDataCacheState == periodicHandlerStateEnum.LAST) {
                int i;
                for (i = 0; i < arrayIncomingLabData.size(); i++) {
                    QueLabDataEntry entry;
                    synchronized (arrayIncomingLabData) {
                        arrayIncomingLabData.state = labDataContainerStateEnum.READ;
                        entry = arrayIncomingLabData.get(i);
                        arrayIncomingLabData.state = labDataContainerStateEnum.FREE;
                    }
                    if (!entry.processed) {
                        for (LabDataInfo labDataInfo : entry.labDataInfos) {
                            addLabDataCache(labDataInfo);
                            synchronized (labDataCache) {
                                // Raised under the cache lock because getLabDataInfoArrayList
                                // lowers the same counter from another thread.
                                privDataInCache++;
                            }
                        }
                        entry.processed = true;
                    }
                }

            }
            if (fillLabDataCacheState == periodicHandlerStateEnum.RUN ||
                    fillLabDataCacheState == periodicHandlerStateEnum.PAUSE) {
                fillLabDataCacheHandler.postDelayed(fillLabDataCacheRun, fillLabDataCacheIntervalMs);
            }
            if (fillLabDataCacheState == periodicHandlerStateEnum.LAST) {
                fillLabDataCacheState = periodicHandlerStateEnum.QUIT;
            }
            // Published even on PAUSE or QUIT passes, so dataInCache tracks the latest count after
            // each run of this task.
            dataInCache = privDataInCache;
        }
    };

    private long delay17Ms = 17;
    private long delay19Ms = 19;
    private long delay23Ms = 23;
    private long delay29Ms = 29;
    private long delay31Ms = 31;
    private long delay37Ms = 37;
    private long delay41Ms = 41;
    /**
     * The fill runs every 43 ms, the queue purge every 73 ms and the cache purge every 97 ms. All
     * of them are posted first without delay from the constructor.
     */
    private long fillLabDataCacheIntervalMs = 43;
    private long delay47Ms = 47;
    private long delay53Ms = 53;
    private long delay59Ms = 59;
    private long delay71Ms = 71;
    private long purgeArrayIncomingLabDataIntervalMs = 73;
    private long purgeLabDataCacheIntervalMs = 97;

    /**
     * Poll period of destroyRun while it waits for all three tasks to reach QUIT.
     */
    private long destroyDelayMs = 149;

    /**
     * A single background thread and looper carry all three periodic tasks, so those tasks run one
     * at a time and never overlap each other.
     */
    private final HandlerThread handlerThread = new HandlerThread(getClass().toString());

    /**
     * The thread must be started before getLooper is read, and both containers must exist before
     * the first posts, because each task dereferences them on its first run. The Runnable fields
     * are already set at this point because field initializers run before the constructor body.
     */
    public SWRLabDataInfoCache() {
        handlerThread.start();
        Looper looper = handlerThread.getLooper();

        arrayIncomingLabData = new QueArrayLabData();
        arrayIncomingLabData.state = labDataContainerStateEnum.FREE;
        labDataCache = new LabData();
        labDataCache.state = labDataContainerStateEnum.FREE;

        fillLabDataCacheHandler = new Handler(looper);
        fillLabDataCacheState = periodicHandlerStateEnum.RUN;
        fillLabDataCacheHandler.post(fillLabDataCacheRun);
        purgeArrayIncomingLabDataHandler = new Handler(looper);
        purgeArrayIncomingLabDataState = periodicHandlerStateEnum.RUN;
        purgeArrayIncomingLabDataHandler.post(purgeArrayIncomingLabDataRun);
        purgeLabDataCacheHandler = new Handler(looper);
        purgeLabDataCacheState = periodicHandlerStateEnum.RUN;
        purgeLabDataCacheHandler.post(purgeLabDataCacheRun);
    }

    private Handler destroyHandler;
    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must be called on a
     * thread that has one. Otherwise the Handler constructor throws. Setting LAST gives each task
     * one final pass before it stops reposting.
     */
    public void destroy() {
        purgeArrayIncomingLabDataState = periodicHandlerStateEnum.LAST;
        purgeLabDataCacheState = periodicHandlerStateEnum.LAST;
        fillLabDataCacheState = periodicHandlerStateEnum.LAST;
        destroyHandler = new Handler();
        destroyHandler.postDelayed(destroyRun, destroyDelayMs);
    }

    /**
     * Rechecks every 149 ms until all three tasks report QUIT, then lets the handler thread finish
     * its queued messages and stop, broadcasts the action string, and runs test().
     */
    private Runnable destroyRun = new Runnable() {
        @Override
        public void run() {
            if (fillLabDataCacheState == periodicHandlerStateEnum.QUIT &&
                    purgeLabDataCacheState == periodicHandlerStateEnum.QUIT &&
                    purgeArrayIncomingLabDataState == periodicHandlerStateEnum.QUIT) {

                MainApplication application = MainApplication.getMainApplication();
                handlerThread.quitSafely();
                Intent getLastMeasurementIntent = new Intent("com.aldelix.measure.SWRBluetoothActivity.GETLASTMEASUREMENTHANDLER");
                application.sendBroadcast(getLastMeasurementIntent);
                test();

            } else {
                destroyHandler.postDelayed(destroyRun, destroyDelayMs);
            }
        }
    };

    /**
     * Returns three counts: unflagged records still in queued batches, unflagged records in the
     * cache, and their sum. Example: one unprocessed batch of 3 records and 2 unreturned cache
     * entries give [3, 2, 5].
     */
    private ArrayList<Integer> test() {
        ArrayList<Integer> ret = new ArrayList<>();
        int size = 0;
        for (int i = 0; i < arrayIncomingLabData.size(); i++) {
            QueLabDataEntry entry = arrayIncomingLabData.get(i);
            arrayIncomingLabData.state = labDataContainerStateEnum.FREE;
            if (!entry.processed) {
                for (LabDataInfo labDataInfo: entry.labDataInfos) {
                    size++;
                }
            }
        }
        ret.add(size);

        size = 0;
        Set<Integer> keys2 = labDataCache.keySet();
        int size2 = keys2.size();
        if (size2 != 0) {
            Integer[] keysArray2 = keys2.toArray(new Integer[size2]);
            Arrays.sort(keysArray2);
            for (int j = 0; j < keysArray2.length; j++) {
                ArrayList<LabDataEntry> array = labDataCache.get(keysArray2[j]);
                for (int i = 0; i < array.size(); i++) {
                    LabDataEntry labDataEntry = array.get(i);
                    if (!labDataEntry.processed) {
                        size++;
                    }
                }
            }
        }
        ret.add(size);
        ret.add(ret.get(0) + ret.get(1));
        return ret;
    }
}
