// Stand-in for IBM's data access beans, written from the White Page portlets' calls: the work is done through JDBC.
package com.ibm.db.beans;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DBParameterMetaData {
  private final Map<Integer, String> names = new HashMap<>();
  private final Map<Integer, Integer> sqlTypes = new HashMap<>();

  public void setParameter(int index, String name, int mode, int sqlType, Class<?> javaClass) {
    names.put(index, name);
    sqlTypes.put(index, sqlType);
  }

  void bind(PreparedStatement statement, Map<String, Object> values) throws SQLException {
    for (Map.Entry<Integer, String> parameter : names.entrySet())
      statement.setObject(parameter.getKey(), values.get(parameter.getValue()), sqlTypes.get(parameter.getKey()));
  }
}
