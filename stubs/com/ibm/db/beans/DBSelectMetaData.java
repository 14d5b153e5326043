// Stand-in for IBM's data access beans, written from the White Page portlets' calls: the work is done through JDBC.
package com.ibm.db.beans;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DBSelectMetaData {
  private final Map<Integer, String> labels = new HashMap<>();
  private int columnCount;

  public void setColumnLabel(int column, String label) {
    labels.put(column, label);
  }

  public String getColumnLabel(int column) {
    return labels.get(column);
  }

  public int getColumnCount() {
    return columnCount;
  }

  // Labels set before the query stay; the others come from the query.
  void read(ResultSetMetaData result) throws SQLException {
    columnCount = result.getColumnCount();
    for (int column = 1; column <= columnCount; column++)
      labels.putIfAbsent(column, result.getColumnLabel(column));
  }
}
