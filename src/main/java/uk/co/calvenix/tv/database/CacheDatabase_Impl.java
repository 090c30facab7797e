package uk.co.calvenix.tv.database;

import dao.CacheDao;

import R0.C_2;
import R0.g_2;
import R0.p_2;

import V0.d_2;
import V0.f_2;

import android.content.Context;

import f1.D_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import n1.o_2;

public final class CacheDatabase_Impl extends CacheDatabase {
    public volatile o_2 daoInstance;

    @Override
    public final p_2 d() {
        HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        // The last argument names the only table handed to the tracker, "assets".
        return new p_2(this, shadowTablesMap, viewTables, "assets");
    }

    @Override
    public final f_2 e(g_2 configuration) {
        C_2 delegate = new C_2(
                configuration,
                new D_2(this, 2, 1),
                "9577dd7d02e3bb093f5bfde9f8a55655",
                "e53dc24a47f2255f916c861d3c83b453");
        Context context = configuration.a;
        d_2 openHelper = new d_2(context, configuration.b, delegate, false, false);
        return configuration.c.j(openHelper);
    }

    @Override
    public final List g(LinkedHashMap spec) {
        return new ArrayList<>();
    }

    @Override
    public final Set i() {
        return new HashSet<>();
    }

    @Override
    public final Map j() {
        HashMap<Class<?>, List<Class<?>>> map = new HashMap<>();
        map.put(CacheDao.class, Collections.emptyList());
        return map;
    }

    /**
     * Double-checked creation. Once daoInstance is set, callers return without taking the lock.
     */
    @Override
    public CacheDao cacheDao() {
        // This unlocked read relies on daoInstance being volatile.
        if (daoInstance != null) {
            return daoInstance;
        }
        synchronized (this) {
            // Checked again under the lock so two racing callers never build two instances.
            if (daoInstance == null) {
                daoInstance = new o_2(this, 2);
            }
            return daoInstance;
        }
    }
}
