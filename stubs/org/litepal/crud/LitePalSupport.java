// Stands for LitePal's org.litepal.crud.LitePalSupport (guolindev/LitePal): the base class of the stored models,
// with the instance calls the app makes (save, saveOrUpdate, update); the work is in DataHandler.
package org.litepal.crud;

public class LitePalSupport {

    /** The id of the row this model was read from or saved to; 0 until then. */
    long baseObjId;

    public boolean isSaved() {
        return baseObjId > 0;
    }

    /**
     * LitePal runs save in a transaction; DataHandler.save here does not.
     */
    public boolean save() {
        return DataHandler.save(this);
    }

    public boolean saveOrUpdate(String... conditions) {
        return DataHandler.saveOrUpdate(this, conditions);
    }

    public int update(long id) {
        return DataHandler.update(this, id);
    }
}
