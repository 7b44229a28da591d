/*
 * Holds the running application object and a cached EpcData in static fields. onCreate stores the
 * instance before calling PreferenceMigrator, so getInstance returns this object from then on.
 * getEpcData goes through Companion.resolveEpcData: on first use it reads the value from
 * AppPreferences, falls back to a new EpcData, and caches the result. setEpcData only assigns the
 * static field.
 */
package com.evnelio.epc;

import android.content.Context;

import base.BaseApplication;

import app.core.AppPreferences;
import app.core.PreferenceMigrator;

import app.model.EpcData;

public final class App extends BaseApplication {
    /**
     * Single holder for the lookup helpers; Companion's constructor is private, so this is its
     * only instance.
     */
    public static final App.Companion companion = new App.Companion();
    /**
     * Filled lazily by resolveEpcData or set directly through setEpcData.
     */
    private static EpcData epcData;
    /**
     * Null until onCreate runs.
     */
    private static App instance;

    public static final EpcData getStoredEpcData() {
        return epcData;
    }

    public static final App getStoredInstance() {
        return instance;
    }

    public static final void setEpcData(EpcData data) {
        App.epcData = data;
    }

    public static final EpcData getEpcData() {
        return companion.resolveEpcData();
    }

    public static final App getInstance() {
        return companion.getApp();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the migration call, so getInstance already returns this object during and
        // after it.
        instance = this;
        PreferenceMigrator.migrateIfNeeded(this);
    }

    public static final class Companion {
        private Companion() {
        }

        // Loads the stored data on first use, or creates an empty one
        public final EpcData resolveEpcData() {
            // Precondition: onCreate must have run, otherwise getApp returns null and the
            // getApplicationContext call below throws a NullPointerException.
            EpcData stored = App.getStoredEpcData();
            EpcData result;
            if (stored != null) {
                result = stored;
            } else {
                Context context = this.getApp();
                EpcData loaded = AppPreferences.getInstance(context.getApplicationContext()).getEpcData();
                EpcData created;
                if (loaded != null) {
                    created = loaded;
                } else {
                    created = new EpcData();
                }

                // Caches the value so later calls skip preferences; an EpcData created here is
                // held only in memory by this code.
                App.setEpcData(created);
                result = created;
            }

            return result;
        }

        public final App getApp() {
            return App.getStoredInstance();
        }
    }
}
