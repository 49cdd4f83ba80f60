/*
 * Keeps app-wide printer state in static fields: the chosen printer, the discovered printer list,
 * the last query result and a Wi-Fi list. The singleton registers itself as the query listener of
 * BelvaNex and passes each callback (begin, receive, error, finish) on to every registered
 * BaseQueryFragment, in the order they were added. getXyzXyzPrinterList reorders the stored list
 * so the chosen printer and online printers come first. The two shared-preference methods store
 * the chosen printer and the connected printers as Gson JSON and load them back.
 */
package com.belvanex.dashboard.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvanex.BelvaNex;
import com.belvanex.dashboard.fragment.BaseQueryFragment;
import com.belvanex.service.discovery.result.XyzPrinter;
import com.belvanex.service.exector.result.QueryResult;
import com.belvanex.service.listener.OnQueryListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds references to the current xyzPrinter and belvaNex and forwards query callbacks.
 */
public class PrinterController implements OnQueryListener {

    /**
     * Created lazily by getInstance with no locking.
     */
    private static PrinterController mInstance;

    private static BelvaNex mBelvaNex;
    private static XyzPrinter mXyzPrinter;
    private static QueryResult mqueryResult;
    private static List<XyzPrinter> mXyzPrinterList = new ArrayList<>();
    private static List<Map<String, String>> mXyzWifiList;

    /**
     * Receivers of the forwarded query callbacks; the constructor creates it, so it stays null
     * until getInstance has run once.
     */
    private static List<BaseQueryFragment> mQueryFragmentList;

    public static void saveQueryResult(QueryResult queryResult) {
        mqueryResult = queryResult;
    }

    public static QueryResult getQueryResult() {
        return mqueryResult;
    }

    public static PrinterController getInstance() {
        if (mInstance == null)
            mInstance = new PrinterController();
        return mInstance;
    }

    public static void saveWifiList(List<Map<String, String>> wifiList) {
        mXyzWifiList = wifiList;
    }

    public static List<Map<String, String>> getWifiList() {
        return mXyzWifiList;
    }

    private PrinterController() {
        mBelvaNex = BelvaNex.getInstance();
        mQueryFragmentList = new ArrayList<>();
        // Registering here means query callbacks reach this controller as soon as the singleton
        // exists; notifyDataSetChanged repeats the same registration.
        mBelvaNex.setOnQueryListener(this);
    }

    public static XyzPrinter getXyzPrinter() {
        return mXyzPrinter;
    }

    public static void saveXyzPrinter(XyzPrinter xyzPrinter) {
        // Clearing the cached result on every printer change keeps getQueryResult from returning
        // data that came from the previously chosen printer.
        mqueryResult = null;
        mXyzPrinter = xyzPrinter;
    }

    /**
     * Returns the library singleton directly rather than the field captured in the constructor.
     */
    public BelvaNex getBelvaNex() {
        return BelvaNex.getInstance();
    }

    public void addQueryFragment(BaseQueryFragment baseQueryFragment) {
        mQueryFragmentList.add(baseQueryFragment);
        notifyDataSetChanged();
    }

    public void removeQueryFragment(BaseQueryFragment baseQueryFragment) {
        mQueryFragmentList.remove(baseQueryFragment);
        notifyDataSetChanged();
    }

    public void clearQueryFragment() {
        mQueryFragmentList.clear();
        mQueryFragmentList = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Only re-registers this controller as the query listener of the current BelvaNex (a
     * maintenance screen replaces it); the fragment list is read when each callback fires, so an
     * added or removed fragment takes part from the next callback on.
     */
    public void notifyDataSetChanged() {
        getBelvaNex().setOnQueryListener(this);
    }

    @Override
    public void onBegin() {
        // The fragment list must not be changed from inside a callback, since the for-each
        // iterator would throw ConcurrentModificationException.
        for (BaseQueryFragment baseQueryFragment : mQueryFragmentList) {
            baseQueryFragment.onBegin();
        }
    }

    @Override
    public void onReceive(QueryResult queryResult) {
        for (BaseQueryFragment baseQueryFragment : mQueryFragmentList) {
            baseQueryFragment.onReceive(queryResult);
        }
    }

    @Override
    public void onError(Exception exception) {
        for (BaseQueryFragment baseQueryFragment : mQueryFragmentList) {
            baseQueryFragment.onError(exception);
        }
    }

    @Override
    public void onFinish() {
        for (BaseQueryFragment baseQueryFragment : mQueryFragmentList) {
            baseQueryFragment.onFinish();
        }
    }

    public static void saveXyzPrinterList(List<XyzPrinter> xyzPrinterList) {
        mXyzPrinterList = xyzPrinterList;
    }

    /**
     * Returns a new list with the chosen printer first and online printers ahead of the rest, and
     * writes the first pass's order back into the stored list. Example: stored [A offline, B
     * online, C chosen]; pass one moves C to the front, so the stored list becomes [C, A, B]; pass
     * two moves online B to index 1 because there are more than two printers, returning [C, B, A].
     * Every serialNumber must be non-null while a printer is chosen.
     */
    public static List<XyzPrinter> getXyzXyzPrinterList() {

        // Pass one finds the chosen printer by serial number and moves it to index 0 unless it is
        // already there; the loop stops at the first match.
        if(mXyzPrinterList!=null) {
            List<XyzPrinter> xyzPrinterList = new ArrayList<>();
            xyzPrinterList.addAll(mXyzPrinterList);

            int i = 0;
            for (XyzPrinter xyzPrinter : mXyzPrinterList) {
                if (mXyzPrinter != null) {
                    if (xyzPrinter.serialNumber.equals(mXyzPrinter.serialNumber)) {
                        if (i != 0) {
                            xyzPrinterList.remove(xyzPrinter);
                            xyzPrinterList.add(0, xyzPrinter);
                            break;
                        }
                    }
                }
                i++;
            }
            // The stored list object is the one passed to saveXyzPrinterList, so it must be
            // modifiable and the caller's list is reordered too.
            mXyzPrinterList.clear();
            mXyzPrinterList.addAll(xyzPrinterList);
        }

        if(mXyzPrinterList!=null) {
            List<XyzPrinter> xyzPrinterList = new ArrayList<>();
            xyzPrinterList.addAll(mXyzPrinterList);

            for (XyzPrinter xyzPrinter : mXyzPrinterList) {
                if (mXyzPrinter != null) {
                    if (xyzPrinter.serialNumber.equals(mXyzPrinter.serialNumber)) {
                    } else if (xyzPrinter.online) {
                        // Each online non-chosen printer is moved to index 1, directly behind the
                        // chosen printer, so later ones land ahead of earlier ones. Lists of two
                        // or fewer keep the order from pass one.
                        if (mXyzPrinterList.size() > 2) {
                            xyzPrinterList.remove(xyzPrinter);
                            xyzPrinterList.add(1, xyzPrinter);
                        }
                    }

                } else {
                    // With no chosen printer, each online printer is moved to index 0, so online
                    // printers lead in reverse of their stored order, e.g. [A online, B offline, C
                    // online] becomes [C, A, B].
                    if (xyzPrinter.online) {
                        xyzPrinterList.remove(xyzPrinter);
                        xyzPrinterList.add(0, xyzPrinter);
                    }
                }
            }
            // A fresh list is returned, so callers can change it without touching the stored
            // order.
            List<XyzPrinter> sort_xyzPrinterList = new ArrayList<>();
            for (XyzPrinter xyzPrinter : xyzPrinterList) {
                sort_xyzPrinterList.add(xyzPrinter);
            }
            return sort_xyzPrinterList;
        }else {
            // No list is stored, so an empty list is returned instead of null.
            List<XyzPrinter> sort_xyzPrinterList = new ArrayList<>();
            if(mXyzPrinterList!=null) {
                for (XyzPrinter xyzPrinter : mXyzPrinterList) {
                    sort_xyzPrinterList.add(xyzPrinter);
                }
            }
            return sort_xyzPrinterList;
        }
    }

    /**
     * Loads the chosen printer and the printer list from default shared preferences as Gson JSON;
     * the Mode argument is not read. Restoring the printer goes through saveXyzPrinter, which also
     * drops the cached query result.
     */
    public static void getSharedPreferences(Context context, int Mode) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ints = prefs.edit();
        Gson gson = new Gson();
        String xyzprinterString = prefs.getString("CurrentPrinter", "");
        if (!xyzprinterString.isEmpty()) {
            XyzPrinter xyzPrinter = gson.fromJson(xyzprinterString, XyzPrinter.class);
            saveXyzPrinter(xyzPrinter);
        }

        String json = prefs.getString("CurrentPrinterList", "");
        if (!json.isEmpty()) {
            Type type = new TypeToken<List<XyzPrinter>>() {
            }.getType();
            Gson gson1 = new Gson();
            List<XyzPrinter> xyzprinterList = gson1.fromJson(json, type);
            saveXyzPrinterList(xyzprinterList);
        } else {
            Log.d("getSharedPreferences", "getSharedPreferences null");
        }
    }

    /**
     * Both writes use commit, which blocks until the values are stored; the Mode argument is not
     * read.
     */
    public static void saveSharedPreferences(Context context, int Mode) {
        SharedPreferences.Editor ints = PreferenceManager.getDefaultSharedPreferences(context).edit();
        Gson gson = new Gson();
        // A null chosen printer is stored as the JSON text null.
        ints.putString("CurrentPrinter", gson.toJson(mXyzPrinter));
        ints.commit();

        SharedPreferences.Editor ListEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        Gson gson1 = new Gson();
        List<XyzPrinter> xyzprinterLists = new ArrayList<>();

        // A null or empty stored list is saved as an empty JSON array.
        if (mXyzPrinterList != null) {
            if (!mXyzPrinterList.isEmpty()) {
                xyzprinterLists.addAll(mXyzPrinterList);
                for (XyzPrinter xyzPrinter : mXyzPrinterList) {
                    if (!xyzPrinter.conntcted) { //If you are not connected, delete it.
                        xyzprinterLists.remove(xyzPrinter);
                    }
                }
            } else {
                xyzprinterLists.clear();
            }
        } else {
            xyzprinterLists.clear();
        }

        ListEditor.putString("CurrentPrinterList", gson1.toJson(xyzprinterLists));
        ListEditor.commit();
    }


}
