package com.zenvirio.catwarz;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import java.util.LinkedHashMap;

//
// Fragments: the app's screens by name; one of them is shown at a time
//
public class Fragments {
    private static final String TAG = "Fragments";

    private static FragmentManager fragmentManager;
    private static LinkedHashMap<String, Fragment> fragments = new LinkedHashMap<>();
    private static String active;

    //
    // Add: puts the named fragments in the container; Show then picks the one to see
    //
    public static void Add(FragmentManager manager, int containerId, LinkedHashMap<String, Fragment> named) {
        fragmentManager = manager;
        fragments = named;
        active = null;

        FragmentTransaction transaction = manager.beginTransaction();
        for (String name : named.keySet()) {
            transaction.add(containerId, named.get(name), name);
        }
        transaction.commit();
    }

    public static Fragment Get(String name) {
        return fragments.get(name);
    }

    public static boolean isActive(String name) {
        return name.equals(active);
    }

    //
    // Show: hides the fragment that is shown and shows the named one, so that both get
    // onHiddenChanged
    //
    public static void Show(String name) {
        Log.d(TAG, "Show: " + name);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragments.values()) {
            if (!fragment.isHidden())
                transaction.hide(fragment);
        }
        transaction.show(fragments.get(name));
        transaction.commit();
        active = name;
        fragmentManager.executePendingTransactions();
    }
}
