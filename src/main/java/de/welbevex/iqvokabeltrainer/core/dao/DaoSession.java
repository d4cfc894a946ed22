/*
 * Builds the greenDAO session for Vocable entities. It copies the VocableDao config, gives the
 * copy an identity scope of the requested type, and registers the VocableDao for the Vocable
 * class, whose cache clear() then empties.
 */
package de.welbevex.iqvokabeltrainer.core.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.Map;

public class DaoSession extends AbstractDaoSession
{
    private final VocableDao vocableDao;
    private final DaoConfig vocableDaoConfig;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap)
    {
        super(db);
        // Cloning gives this session its own identity scope and leaves the config held in the
        // shared map unchanged.
        vocableDaoConfig = daoConfigMap.get(VocableDao.class).clone();
        vocableDaoConfig.initIdentityScope(type);
        vocableDao = new VocableDao(vocableDaoConfig, this);
        registerDao(Vocable.class, vocableDao);
    }

    public void clear()
    {
        vocableDaoConfig.getIdentityScope().clear();
    }

    public VocableDao getVocableDao()
    {
        return vocableDao;
    }
}
