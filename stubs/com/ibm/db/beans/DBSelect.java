// Stand-in for IBM's data access beans, written from the White Page portlets' calls: the work is done through JDBC.
package com.ibm.db.beans;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DBSelect extends DBStatement {
  private final DBSelectMetaData metaData = new DBSelectMetaData();
  private List<Object[]> rows = new ArrayList<>();

  public DBSelectMetaData getMetaData() {
    return metaData;
  }

  // Runs the query and keeps its rows; the connection is released here.
  public void execute() throws SQLException {
    try (Connection connection = connect();
         PreparedStatement statement = prepare(connection);
         ResultSet result = statement.executeQuery()) {
      metaData.read(result.getMetaData());
      List<Object[]> read = new ArrayList<>();
      while (result.next()) {
        Object[] row = new Object[metaData.getColumnCount()];
        for (int column = 1; column <= row.length; column++)
          row[column - 1] = result.getObject(column);
        read.add(row);
      }
      rows = read;
    }
  }

  public void close(int level) {
    rows = new ArrayList<>();
  }

  // Rows and columns count from 1.
  public int getRowCount() {
    return rows.size();
  }

  public Object getValueAt(int row, int column) {
    return rows.get(row - 1)[column - 1];
  }
}
