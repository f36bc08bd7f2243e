/*
 * Records and reads processing timestamps per project in a MySQL table named mantis, through the
 * JDBC connection held by ConnectionManager. The first constructed instance opens the connection,
 * creates the table if it is absent and registers itself as the static instance; later instances
 * reuse its ConnectionManager. Writes insert the current time with a project id, and reads return
 * the time from one stored row for that project.
 */
package ungs.org.service.mantis.BD;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;

import ungs.org.service.mantis.dto.ConexionBD;
import ungs.org.service.mantis.exceptions.ConectorConexionBDException;

/**
 * Stores processing timestamps per project in table mantis. Only the first instance opens the
 * connection and creates the table; later instances use its connection.
 */
public class MantisDAOMySql {

	private static MantisDAOMySql instancia;
	private ConnectionManager conexion;

	private final String insert = "INSERT INTO mantis (fecha,idproyecto) VALUES(?,?)";
	/**
	 * Orders by the auto-increment id, so the most recently inserted row wins even if its fecha is
	 * earlier than another row's.
	 */
	private final String select = "SELECT fecha FROM mantis where idproyecto=? order by id desc limit 1";
	private final String create = "CREATE TABLE IF NOT EXISTS mantis (" + "id INT NOT NULL AUTO_INCREMENT, "
			+ "fecha TIMESTAMP NOT NULL, " + "idproyecto INT, " + "PRIMARY KEY(id)" + ")";	
	

	public MantisDAOMySql getInstancia() {
		return instancia;
	}

	public MantisDAOMySql(ConexionBD datosConexion) {

		// Failures while connecting or creating the table are printed, not thrown, so construction
		// always completes. The instance is registered only once both succeeded, so the next one
		// tries again.
		if (instancia == null) {
			try {
				// ConnectionManager connects only while its own static instance is null.
				// Statements below go through getConnectionManager, which returns that shared
				// instance rather than this field directly.
				conexion = new ConnectionManager(datosConexion);
				crearTabla();
				instancia = this;
			} catch (ConectorConexionBDException e) {
				e.printStackTrace();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			// Later instances share the first instance's manager and do not touch the database
			// while being built.
			conexion = instancia.conexion;
		}

	}

	/**
	 * Per JDBC, executeUpdate returns 0 for DDL such as CREATE TABLE, so this yields false even on
	 * success; the constructor ignores the result.
	 */
	private boolean crearTabla() throws SQLException {
		PreparedStatement statement = this.conexion.getConnectionManager().getSQLConnection().prepareStatement(create);
		return (statement.executeUpdate() > 0);
	}

	

	/**
	 * Stores the current time under project id 0, the id that getUltimaFecha reads back. Returns
	 * false when no row is inserted or when an SQLException occurs, which is printed rather than
	 * thrown.
	 */
	public boolean guardarFecha() {
		try {
			Timestamp ultimoProcesamiento = new Timestamp(System.currentTimeMillis());
			PreparedStatement statement = this.conexion.getConnectionManager().getSQLConnection()
					.prepareStatement(insert, Statement.RETURN_GENERATED_KEYS);
			statement.setTimestamp(1, ultimoProcesamiento);
			statement.setInt(2, 0);
			if (statement.executeUpdate() > 0) {
				ResultSet generatedKey = statement.getGeneratedKeys();
				generatedKey.next();
				statement.close();
				return true;
			}
			return false;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Same as guardarFecha() but for the given project; a null idProyecto fails on unboxing before
	 * any SQL runs.
	 */
	public boolean guardarFecha(Integer idProyecto) {
		try {
			Timestamp ultimoProcesamiento = new Timestamp(System.currentTimeMillis());
			PreparedStatement statement = this.conexion.getConnectionManager().getSQLConnection()
					.prepareStatement(insert, Statement.RETURN_GENERATED_KEYS);
			statement.setTimestamp(1, ultimoProcesamiento);
			statement.setInt(2, idProyecto);
			if (statement.executeUpdate() > 0) {
				ResultSet generatedKey = statement.getGeneratedKeys();
				generatedKey.next();
				statement.close();
				return true;
			}
			return false;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns null when project 0 has no row yet, so callers must handle a first run that comes
	 * before any guardarFecha().
	 */
	public Calendar getUltimaFecha() throws SQLException {
		Calendar calendar = null;
		PreparedStatement statement = null;
		try {
			statement = this.conexion.getConnectionManager().getSQLConnection().prepareStatement(select);
			statement.setInt(1, 0);
		} catch (SQLException e) {
			throw e;
		}

		ResultSet resultSet = statement.executeQuery();
		if (resultSet != null && resultSet.next()) {
			calendar = Calendar.getInstance();
			Timestamp time = resultSet.getTimestamp(1);
			calendar.setTimeInMillis(time.getTime());
		}
		statement.close();

		return calendar;
	}

	public Calendar getUltimaFechabyID(Integer idProyecto) throws SQLException {
		// Starts at the current time, so when the project has no stored row the result is now
		// rather than null, unlike getUltimaFecha.
		Calendar calendar = Calendar.getInstance();
		PreparedStatement statement = null;
		try {
			statement = this.conexion.getConnectionManager().getSQLConnection().prepareStatement(select);			
			statement.setInt(1, idProyecto);
		} catch (SQLException e) {
			throw e;
		}
		
		ResultSet resultSet = statement.executeQuery();
		if (resultSet != null && resultSet.next()) {
			Timestamp time = resultSet.getTimestamp(1);
			calendar.setTimeInMillis(time.getTime());
		}
		statement.close();

		return calendar;
	}

	public void setConexion(ConnectionManager conexion) {
		this.conexion = conexion;
	}
}
