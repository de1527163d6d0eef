// Stands for LitePal's org.litepal.FluentQuery (guolindev/LitePal): the chained query where/order/limit/offset then
// find/findFirst/count; find returns an ArrayList.
package org.litepal;

import org.litepal.crud.DataHandler;

import java.util.List;

public class FluentQuery {

    private String[] conditions;
    private String order;
    private Integer limit;
    private Integer offset;

    FluentQuery() {
    }

    public FluentQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public FluentQuery order(String column) {
        order = column;
        return this;
    }

    public FluentQuery limit(int value) {
        limit = value;
        return this;
    }

    public FluentQuery offset(int value) {
        offset = value;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        String range = null;
        if (limit != null || offset != null) {
            range = (offset != null ? offset + "," : "") + (limit != null ? limit : -1);
        }
        return DataHandler.query(modelClass, conditions, order, range);
    }

    public <T> T findFirst(Class<T> modelClass) {
        // Unlike LitePal, which puts the previous limit back afterwards, this leaves limit 1 set
        // on the query, so a later find on the same chain gets at most one row.
        List<T> rows = limit(1).find(modelClass);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public int count(Class<?> modelClass) {
        return DataHandler.count(modelClass, conditions);
    }
}
