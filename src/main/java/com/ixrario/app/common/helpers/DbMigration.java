/*
 * Contract for one versioned schema step applied during database upgrades.
 */
package com.ixrario.app.common.helpers;

import org.greenrobot.greendao.database.Database;

public interface DbMigration {


    Integer getVersion();
    void runMigration(Database db);
}
