package com.raizlabs.android.dbflow.config;

/**
 * The SDK's database holder, as the DBFlow annotation processor generates it: creating it sets up
 * the database of {@link com.obtaren.easdk.db.DateBaseBean}, which registers its tables here.
 * DaoManager.init hands this class to FlowManager.
 */
public final class EasytouchSdkGeneratedDatabaseHolder extends DatabaseHolder {
  public EasytouchSdkGeneratedDatabaseHolder() {
    new DateBaseBean_Database(this);
  }
}
