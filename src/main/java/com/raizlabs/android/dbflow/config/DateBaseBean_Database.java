package com.raizlabs.android.dbflow.config;

import com.obtaren.easdk.db.DateBaseBean;
import com.obtaren.easdk.db.TableBannerBean_Table;
import com.obtaren.easdk.db.TableDefaultBannerBean_Table;
import com.obtaren.easdk.db.TableDialogAnalyBean_Table;
import com.obtaren.easdk.db.TableDialogBean;
import com.obtaren.easdk.db.TableDialogBean_Table;
import com.obtaren.easdk.db.TableTriggerEventBean_Table;
import com.obtaren.easdk.db.TableUploadEventBean_Table;

/**
 * The database definition of {@link DateBaseBean}, as the DBFlow annotation processor generates
 * it: database DB_NAME at DB_VERSION with the six tables, and Migration2TableDialogBean for an
 * upgrade from below version 2.
 */
public final class DateBaseBean_Database extends DatabaseDefinition {
  public DateBaseBean_Database(DatabaseHolder holder) {
    addMigration(2, new DateBaseBean.Migration2TableDialogBean(TableDialogBean.class));
    addModelAdapter(new TableDialogBean_Table(this), holder);
    addModelAdapter(new TableDialogAnalyBean_Table(this), holder);
    addModelAdapter(new TableBannerBean_Table(this), holder);
    addModelAdapter(new TableDefaultBannerBean_Table(this), holder);
    addModelAdapter(new TableTriggerEventBean_Table(this), holder);
    addModelAdapter(new TableUploadEventBean_Table(this), holder);
  }

  @Override
  public final String getDatabaseName() {
    return DateBaseBean.DB_NAME;
  }

  @Override
  public final int getDatabaseVersion() {
    return DateBaseBean.DB_VERSION;
  }
}
