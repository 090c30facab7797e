package uk.co.calvenix.tv.database;

import dao.CacheDao;

import R0.B_2;

import e1.E_2;

public abstract class CacheDatabase extends B_2 {
    /**
     * Single shared instance. It is volatile so a write from one thread is visible to others.
     */
    public static volatile CacheDatabase instance;
    public static final E_2 lock = new E_2();

    public abstract CacheDao cacheDao();
}
