/*
 * Write operations on stored print records: insert or change a record, or delete one by its id.
 */
package com.belvanex.dashboard.history;

public interface BaseDao {
    public void add(PrintRecord printRecord);		
    public void update(PrintRecord printRecord);	
    public void remove(int id);						
}
