/*
 * Reads and writes two JSON-backed preference entries. The first is a cache of repository
 * conditions, saved and loaded through BasePreferences.get and set. The second is a single
 * condition, saved with BasePreferences.set but read back by hand from getPrefs() and parsed into
 * RepositoryConditionModel with Gson.
 */
package com.lorbera.repository;

import com.google.gson.Gson;
import com.lorbera.framework.BasePreferences;
import com.lorbera.repository.model.RepositoryConditionModel;
import com.lorbera.repository.model.RepositoryConditionsCacheModel;

/**
 *
 * Description：SharedPreferences存储类
 */

public class RepositoryPreferences extends BasePreferences {

    public static RepositoryConditionsCacheModel getRepositoryConditionsCache() {
        return BasePreferences.get("repository_conditions_cache", RepositoryConditionsCacheModel.class);
    }

    public static void setRepositoryConditionsCache(RepositoryConditionsCacheModel model) {
        BasePreferences.set("repository_conditions_cache", model);
    }

    public static void setRepositoryCondition(RepositoryConditionModel model){
        // This key must stay identical to the one read in getRepositoryCondition, because the
        // saved value and the read are matched only by this literal string.
        BasePreferences.set("repository_conditionm", model);
    }
    public static RepositoryConditionModel getRepositoryCondition() {
        RepositoryConditionModel model = null;
        try {
            String json = getPrefs().getString(
                    "repository_conditionm",
                    null);
            model = new Gson().fromJson(json, RepositoryConditionModel.class);
        } catch (Exception e) {
            // unreadable or missing data yields null
        }
        return  model;
    }

}
