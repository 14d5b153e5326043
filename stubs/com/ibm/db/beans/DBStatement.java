// Stand-in for IBM's data access beans, written from the White Page portlets' calls: the work is done through JDBC.
package com.ibm.db.beans;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public abstract class DBStatement {
  private DBConnectionSpec connectionSpec;
  private String command;
  private final DBParameterMetaData parameterMetaData = new DBParameterMetaData();
  private final Map<String, Object> parameters = new HashMap<>();

  public void setConnectionSpec(DBConnectionSpec connectionSpec) {
    this.connectionSpec = connectionSpec;
  }

  public void setCommand(String command) {
    this.command = command;
  }

  public DBParameterMetaData getParameterMetaData() {
    return parameterMetaData;
  }

  public void setParameter(String name, Object value) {
    parameters.put(name, value);
  }

  // Connects with the spec; the caller closes the connection.
  Connection connect() throws SQLException {
    if (connectionSpec == null)
      throw new SQLException("No connection spec is set");
    return connectionSpec.getConnection();
  }

  PreparedStatement prepare(Connection connection) throws SQLException {
    PreparedStatement statement = connection.prepareStatement(command);
    parameterMetaData.bind(statement, parameters);
    return statement;
  }
}
