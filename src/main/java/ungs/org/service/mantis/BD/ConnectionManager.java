package ungs.org.service.mantis.BD;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import ungs.org.service.mantis.dto.ConexionBD;
import ungs.org.service.mantis.exceptions.ConectorConexionBDException;

/**
 * Holds one JDBC connection to MySQL. The first instance that connects becomes the shared static
 * instancia.
 */
public class ConnectionManager {

	public static ConnectionManager instancia;
	private Connection connection;
	private ConexionBD datosConexion;

	private void crearConnectionManager(ConexionBD datosConexion) throws ConectorConexionBDException {
		String connectionString = null;
		// Any driver exception is rethrown with the URL in the message, so this loop ends either
		// with a connection or by throwing.
		while (connection == null) {
			try {
				connectionString = "jdbc:mysql://" + datosConexion.getIp() + ":" + datosConexion.getPuerto() + "/"
						+ datosConexion.getSchema();
				connection = DriverManager.getConnection(connectionString, datosConexion.getUsuario(),
						datosConexion.getContrasenia());
			} catch (Exception e) {
				throw new ConectorConexionBDException(
						"Ocurrio un error al crear conexion con la base de datos url = " + connectionString);
			}
		}
	}

	public ConnectionManager(ConexionBD datosConexion) throws ConectorConexionBDException {
		// Only the first instance connects, and it is registered once connected, so after a failure
		// the next constructor tries again. Later instances leave instancia unchanged and keep a
		// null connection.
		this.datosConexion = datosConexion;
		if (instancia == null) {
			crearConnectionManager(datosConexion);
			instancia = this;
		}
	}
	
	

	public ConnectionManager() {
		if (instancia == null) {
			instancia = this;
		}
	}

	public ConnectionManager getConnectionManager() {
		if (instancia == null) {
			instancia = new ConnectionManager();
		}
		return instancia;
	}

	public Connection getSQLConnection() {
		return connection;
	}

	/**
	 * Clearing instancia lets the next constructor become the shared instance again.
	 */
	public void closeConnectionManager() {
		try {
			connection.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		instancia = null;
	}

	public ConexionBD getDatosConexion() {
		return this.datosConexion;
	}

}
