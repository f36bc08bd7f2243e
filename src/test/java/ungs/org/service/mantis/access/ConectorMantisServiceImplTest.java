/*
 * Exercises the connector end to end against the SOAP server from stubs/mantis, loaded from its
 * sample data, and a MariaDB database. iniciar starts that server on a free port and writes a
 * temporary copy of conector.properties aimed at it. It then builds the one shared connector, logs
 * in and empties the mantis table. Nothing resets the server data between tests, so assignments,
 * comments and state changes made by one test stay visible to the others in whatever order JUnit
 * runs them. The checks are written with that in mind, for example by testing membership instead
 * of exact lists. detener stops the server once all tests are done.
 */
package ungs.org.service.mantis.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import mantis.ServidorMantis;
import ungs.org.service.mantis.BD.ConnectionManager;
import ungs.org.service.mantis.dto.Comentario;
import ungs.org.service.mantis.dto.EstadoEnum;
import ungs.org.service.mantis.dto.OrdenDeTrabajo;
import ungs.org.service.mantis.dto.StatusEnum;
import ungs.org.service.mantis.dto.Url;
import ungs.org.service.mantis.exceptions.ConectorCambioEstadoException;
import ungs.org.service.mantis.exceptions.ConectorDatosIncorrectosException;
import ungs.org.service.mantis.exceptions.ConectorErrorMantisException;
import ungs.org.service.mantis.exceptions.ConectorLoginException;
import ungs.org.service.mantis.exceptions.ConectorPropertiesException;
import ungs.org.service.mantis.interfaz.ConectorMantisService;
import ungs.org.service.soap.mantis.client.ClientSoap;

/**
 * Los trabajos del conector contra el stand-in de Mantis (stubs/mantis, con sus datos de ejemplo) y
 * MariaDB. ConnectionManager y MantisDAOMySql guardan la primera instancia, asi que todos los tests
 * usan un mismo conector.
 */
public class ConectorMantisServiceImplTest {

	private static HttpServer mantis;

	private static ConectorMantisService conector;

	@BeforeClass
	public static void iniciar() throws Exception {
		// Port 0 lets the OS pick a free port; escribirProperties reads it back from mantis, so
		// the server must start before any properties file is written.
		mantis = ServidorMantis.iniciar(0, "stubs/mantis/datos.properties");
		// Un primer intento con la clave de la base equivocada no impide que el siguiente conecte.
		new ConectorMantisServiceImpl(escribirProperties("mantis", "otra"));
		conector = new ConectorMantisServiceImpl(escribirProperties("mantis", "conector"));
		// Credentials stored here are used by every later call of the shared connector, so
		// individual tests do not log in again.
		conector.login("administrator", "root");
		// Clears rows left by earlier runs through the connector's own SQL connection, so
		// date-based queries in this run start without a stored date.
		ConnectionManager.instancia.getSQLConnection().createStatement().executeUpdate("DELETE FROM mantis");
	}

	@AfterClass
	public static void detener() {
		// A delay of 0 stops the server at once without waiting for open exchanges.
		mantis.stop(0);
	}

	/** conector.properties con el puerto del stand-in y el nombre de aplicacion y la clave de la base dados. */
	private static String escribirProperties(String app, String baseContrasenia) throws IOException {
		Properties properties = new Properties();
		// Reads conector.properties from the working directory, so the tests must run where that
		// file lives.
		try (FileInputStream in = new FileInputStream("conector.properties")) {
			properties.load(in);
		}
		properties.setProperty("mantisPuerto", String.valueOf(mantis.getAddress().getPort()));
		properties.setProperty("mantisNombreApp", app);
		properties.setProperty("baseContrasenia", baseContrasenia);
		// Each call writes a new temporary file, deleted when the JVM exits; its path is what the
		// connector constructor takes.
		File archivo = File.createTempFile("conector", ".properties");
		archivo.deleteOnExit();
		try (OutputStream out = new FileOutputStream(archivo)) {
			properties.store(out, null);
		}
		return archivo.getPath();
	}

	/**
	 * Keeps the orders' sequence, so comparing against a list checks order as well as membership.
	 */
	private static List<Integer> ids(List<OrdenDeTrabajo> ordenes) {
		List<Integer> ret = new ArrayList<>();
		for (OrdenDeTrabajo orden : ordenes) {
			ret.add(orden.getId());
		}
		return ret;
	}

	/** MariaDB guarda la fecha en segundos enteros: separa los pasos de un "desde". */
	private static void esperarUnSegundo() throws InterruptedException {
		// 1100 ms instead of 1000 guarantees the two instants fall in different whole seconds
		// whether the database truncates or rounds: for example, 10:00:00.95 and 10:00:02.05.
		Thread.sleep(1100);
	}

	@Test
	public void conectarCreaLaTablaMantis() throws Exception {
		// getTables with the exact name mantis as pattern; next() is true only when that table
		// exists after the connector was built.
		assertTrue(ConnectionManager.instancia.getSQLConnection().getMetaData().getTables(null, null, "mantis", null)
				.next());
	}

	@Test
	public void conectarConDatosIncorrectos() throws Exception {
		// A missing properties file must fail with ConectorPropertiesException, not an
		// IOException.
		assertThrows(ConectorPropertiesException.class, () -> new ConectorMantisServiceImpl("no-existe.properties"));
		String otraApp = escribirProperties("otra", "conector");
		// With application name otra, the server answers 404 to any GET under /otra/, and the
		// constructor is expected to reject it with ConectorDatosIncorrectosException.
		assertThrows(ConectorDatosIncorrectosException.class, () -> new ConectorMantisServiceImpl(otraApp));
	}

	@Test
	public void loginGuardaLasCredenciales() throws Exception {
		assertTrue(conector.login("administrator", "root"));
		// The read succeeds only because login kept the credentials for later SOAP calls.
		assertEquals("PC no enciende", conector.obtenerIssue(2).getTitulo());
	}

	@Test
	public void loginConClaveIncorrecta() {
		// The server rejects the wrong password with a SOAP fault, which the connector is expected
		// to surface as ConectorLoginException.
		assertThrows(ConectorLoginException.class, () -> conector.login("administrator", "otra"));
	}

	@Test
	public void obtenerIssue() throws Exception {
		OrdenDeTrabajo ot = conector.obtenerIssue(1);
		assertEquals("Impresora sin toner", ot.getTitulo());
		assertEquals("La impresora del segundo piso no imprime", ot.getDescripcion());
		assertEquals(StatusEnum.NUEVA, ot.getEstado());
		// Compared as an Instant, so the Calendar's time zone does not matter.
		assertEquals(Instant.parse("2024-03-01T09:00:00Z"), ot.getFecha_creacion().toInstant());
		assertEquals(1, ot.getProjecto().getId());
		assertEquals("Soporte", ot.getProjecto().getNombre());
		// Issue 1's technician field is empty in the sample data, which must give an empty list,
		// not null.
		assertEquals(Collections.emptyList(), ot.getTecnicosAsignados());
		// Comments keep the server's note order: the public one first, then the private one.
		Comentario publico = ot.getComentarios().get(0);
		assertEquals("Se pidio toner a compras", publico.getTexto());
		assertEquals("administrator", publico.getUsuario().getUsuario());
		assertEquals(EstadoEnum.PUBLICO, publico.getEstado());
		assertEquals(EstadoEnum.PRIVADO, ot.getComentarios().get(1).getEstado());
	}

	@Test
	public void tecnicosSeparadosPorBarra() throws Exception {
		// The technician field of issue 2 holds the names separated by bars; the connector must
		// split them in their original order.
		assertEquals(Arrays.asList("jperez", "mgomez"), conector.obtenerIssue(2).getTecnicosAsignados());
	}

	@Test
	public void issueInexistente() {
		// Issue 999 does not exist on the server; reads and comments report it as
		// ConectorErrorMantisException, state changes as ConectorCambioEstadoException.
		assertThrows(ConectorErrorMantisException.class, () -> conector.obtenerIssue(999));
		assertThrows(ConectorCambioEstadoException.class, () -> conector.pasarResuelta(999));
		assertThrows(ConectorErrorMantisException.class, () -> conector.agregarComentario(999, "hola"));
	}

	@Test
	public void datosInvalidos() {
		List<String> ninguno = Collections.emptyList();
		// The expected exception type differs by method. pasarAsignada with no technicians and
		// pasarResuelta or pasarSuspendida with null throw ConectorCambioEstadoException. The
		// other calls here throw ConectorDatosIncorrectosException, so changing validation must
		// keep each type.
		assertThrows(ConectorDatosIncorrectosException.class, () -> conector.obtenerIssue(null));
		assertThrows(ConectorDatosIncorrectosException.class, () -> conector.obtenerIssues(null));
		assertThrows(ConectorDatosIncorrectosException.class, () -> conector.obtenerUltimasIssues(null));
		assertThrows(ConectorCambioEstadoException.class, () -> conector.pasarAsignada(5, ninguno));
		assertThrows(ConectorDatosIncorrectosException.class, () -> conector.cambiarTecnicos(7, ninguno));
		assertThrows(ConectorCambioEstadoException.class, () -> conector.pasarResuelta(null));
		assertThrows(ConectorDatosIncorrectosException.class, () -> conector.pasarCerrada(null));
		assertThrows(ConectorCambioEstadoException.class, () -> conector.pasarSuspendida(null));
		assertThrows(ConectorDatosIncorrectosException.class, () -> conector.agregarComentario(1, null));
		assertThrows(ConectorDatosIncorrectosException.class, () -> conector.agregarComentarioPrivado(1, null));
	}

	@Test
	public void obtenerIssuesDelPrimerProyecto() throws Exception {
		// Without a project argument the first project is used, and issues come back in ascending
		// id order: 1 to 5.
		assertEquals(Arrays.asList(1, 2, 3, 4, 5), ids(conector.obtenerIssues()));
	}

	@Test
	public void obtenerIssuesDeUnProyecto() throws Exception {
		// Project 2 holds issues 6, 7 and 8 in the sample data.
		assertEquals(Arrays.asList(6, 7, 8), ids(conector.obtenerIssues(2)));
	}

	@Test
	public void obtenerIssuesPorEstado() throws Exception {
		// Each list must contain one known issue and nothing of another status; the lists are not
		// compared whole because other tests move issues, for example pasarAsignada turns issue 5
		// ASIGNADA.
		assertEstado(conector.obtenerIssuesNuevas(), StatusEnum.NUEVA, 1);
		assertEstado(conector.obtenerIssuesAsignadas(), StatusEnum.ASIGNADA, 2);
		assertEstado(conector.obtenerIssuesResueltas(), StatusEnum.RESUELTA, 3);
		assertEstado(conector.obtenerIssuesCerradas(), StatusEnum.CERRADA, 4);
	}

	private void assertEstado(List<OrdenDeTrabajo> ordenes, StatusEnum estado, int incluida) {
		assertTrue(ids(ordenes).contains(incluida));
		for (OrdenDeTrabajo orden : ordenes) {
			assertEquals(estado, orden.getEstado());
		}
	}

	@Test
	public void obtenerUltimasIssues() throws Exception {
		// Keeps this test's first query in a later second than anything done just before it.
		esperarUnSegundo();
		// Otro conector de la misma JVM usa la conexion del primero y guarda la fecha que este lee.
		ConectorMantisService otro = new ConectorMantisServiceImpl(escribirProperties("mantis", "conector"));
		otro.login("administrator", "root");
		// The new connector is expected to list all five issues of the first project.
		assertEquals(Arrays.asList(1, 2, 3, 4, 5), ids(otro.obtenerUltimasIssues()));
		// Puts the comment's update time in a later second than the date the previous call stored.
		esperarUnSegundo();
		conector.agregarComentario(4, "Cuenta creada");
		// Commenting updates issue 4 on the server, so it is the only issue newer than the stored
		// date.
		assertEquals(Arrays.asList(4), ids(conector.obtenerUltimasIssues()));
	}

	@Test
	public void obtenerUltimasIssuesDeUnProyecto() throws Exception {
		esperarUnSegundo();
		assertEquals(Collections.emptyList(), conector.obtenerUltimasIssues(2));
		esperarUnSegundo();
		conector.agregarComentario(8, "Se cambio el access point");
		conector.agregarComentario(3, "Monitor entregado");
		// Issue 3 also changed but belongs to the first project, so only issue 8 is listed for
		// project 2.
		assertEquals(Arrays.asList(8), ids(conector.obtenerUltimasIssues(2)));
	}

	@Test
	public void pasarAsignada() throws Exception {
		assertTrue(conector.pasarAsignada(5, Arrays.asList("jperez", "mgomez")));
		OrdenDeTrabajo ot = conector.obtenerIssue(5);
		assertEquals(StatusEnum.ASIGNADA, ot.getEstado());
		// Assignment sets both the status and the technicians, in the order passed.
		assertEquals(Arrays.asList("jperez", "mgomez"), ot.getTecnicosAsignados());
	}

	@Test
	public void cambiarTecnicos() throws Exception {
		// Issue 7 ends up with exactly the new list, so any previous technicians are replaced, and
		// it stays ASIGNADA.
		assertTrue(conector.cambiarTecnicos(7, Arrays.asList("lruiz", "mgomez")));
		OrdenDeTrabajo ot = conector.obtenerIssue(7);
		assertEquals(StatusEnum.ASIGNADA, ot.getEstado());
		assertEquals(Arrays.asList("lruiz", "mgomez"), ot.getTecnicosAsignados());
	}

	@Test
	public void pasarResuelta() throws Exception {
		assertTrue(conector.pasarResuelta(6));
		assertEquals(StatusEnum.RESUELTA, conector.obtenerIssue(6).getEstado());
	}

	@Test
	public void pasarCerrada() throws Exception {
		assertTrue(conector.pasarCerrada(8));
		assertEquals(StatusEnum.CERRADA, conector.obtenerIssue(8).getEstado());
	}

	@Test
	public void pasarSuspendidaCambiaLaResolucion() throws Exception {
		assertTrue(conector.pasarSuspendida(3));
		// A separate raw SOAP client reads the stored resolution directly; it has the same host,
		// port, application name and API path that the connector's properties point to.
		ClientSoap mantisSoap = new ClientSoap(new Url("127.0.0.1", String.valueOf(mantis.getAddress().getPort()),
				"mantis"), "/api/soap/mantisconnect.php");
		// The raw port takes the user and password on each call, so no login is needed here.
		BigInteger resolucion = mantisSoap.getMcp().mc_issue_get("administrator", "root", BigInteger.valueOf(3))
				.getResolution().getId();
		// pasarSuspendida writes SUSPENDIDA's id as the resolution, while the status read through
		// the connector stays RESUELTA.
		assertEquals(StatusEnum.SUSPENDIDA.getId(), resolucion.toString());
		assertEquals(StatusEnum.RESUELTA, conector.obtenerIssue(3).getEstado());
	}

	@Test
	public void agregarComentario() throws Exception {
		assertComentarioNuevo(false, "Llego el toner", EstadoEnum.PUBLICO);
	}

	@Test
	public void agregarComentarioPrivado() throws Exception {
		assertComentarioNuevo(true, "Revisar el costo", EstadoEnum.PRIVADO);
	}

	/** El comentario queda ultimo, con su visibilidad, y los anteriores siguen. */
	private void assertComentarioNuevo(boolean privado, String texto, EstadoEnum estado) throws Exception {
		// The size is taken at the start, so the check holds however many comments other tests
		// already added to issue 1.
		List<Comentario> antes = conector.obtenerIssue(1).getComentarios();
		assertTrue(privado ? conector.agregarComentarioPrivado(1, texto) : conector.agregarComentario(1, texto));
		List<Comentario> despues = conector.obtenerIssue(1).getComentarios();
		assertEquals(antes.size() + 1, despues.size());
		// Earlier comments must keep their texts and positions, meaning the new one was appended,
		// not inserted.
		for (int i = 0; i < antes.size(); i++) {
			assertEquals(antes.get(i).getTexto(), despues.get(i).getTexto());
		}
		Comentario nuevo = despues.get(antes.size());
		assertEquals(texto, nuevo.getTexto());
		assertEquals(estado, nuevo.getEstado());
		// The server records the logged-in account as the author, not a name sent by the
		// connector.
		assertEquals("administrator", nuevo.getUsuario().getUsuario());
	}

}
