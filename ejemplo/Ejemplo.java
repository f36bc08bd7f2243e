/*
 * Runs the connector once against a live Mantis, taking the properties file path, user and
 * password from the command line, and logs in before any query. It prints several issue lists,
 * then assigns, comments on, resolves, suspends and closes fixed issue ids, printing the boolean
 * each call returns. It then prints issues 1 and 5 and the latest-issue lists again so the changes
 * show. mostrar prints one line per order and one indented line per comment.
 */
import java.util.Arrays;
import java.util.List;

import ungs.org.service.mantis.access.ConectorMantisServiceImpl;
import ungs.org.service.mantis.dto.Comentario;
import ungs.org.service.mantis.dto.OrdenDeTrabajo;
import ungs.org.service.mantis.interfaz.ConectorMantisService;

/**
 * Ejemplo de uso del conector: Ejemplo <archivo properties> <usuario> <contrasenia>.
 */
public class Ejemplo {

	public static void main(String[] args) throws Exception {
		// With fewer than three arguments this line or the next throws
		// ArrayIndexOutOfBoundsException.
		ConectorMantisService conector = new ConectorMantisServiceImpl(args[0]);
		System.out.println("login: " + conector.login(args[1], args[2]));
		mostrar("Todas (primer proyecto)", conector.obtenerIssues());
		mostrar("Proyecto 2", conector.obtenerIssues(2));
		mostrar("Nuevas", conector.obtenerIssuesNuevas());
		mostrar("Asignadas", conector.obtenerIssuesAsignadas());
		mostrar("Resueltas", conector.obtenerIssuesResueltas());
		mostrar("Cerradas", conector.obtenerIssuesCerradas());
		mostrar("Ultimas issues", conector.obtenerUltimasIssues());
		mostrar("Ultimas issues del proyecto 2", conector.obtenerUltimasIssues(2));
		// obtenerIssue returns a single order; wrapping it in a one-element list lets mostrar
		// print it.
		mostrar("Issue 1", Arrays.asList(conector.obtenerIssue(1)));

		System.out.println("\nasignar 5: " + conector.pasarAsignada(5, Arrays.asList("jperez", "mgomez")));
		System.out.println("cambiar tecnicos de 5: " + conector.cambiarTecnicos(5, Arrays.asList("lruiz")));
		System.out.println("comentar 1: " + conector.agregarComentario(1, "Llego el toner"));
		System.out.println("comentar 1 en privado: " + conector.agregarComentarioPrivado(1, "Revisar el costo"));
		System.out.println("resolver 6: " + conector.pasarResuelta(6));
		System.out.println("suspender 7: " + conector.pasarSuspendida(7));
		System.out.println("cerrar 8: " + conector.pasarCerrada(8));
		mostrar("Issues 1 y 5", Arrays.asList(conector.obtenerIssue(1), conector.obtenerIssue(5)));
		mostrar("Ultimas issues", conector.obtenerUltimasIssues());
		mostrar("Ultimas issues del proyecto 2", conector.obtenerUltimasIssues(2));
	}

	private static void mostrar(String titulo, List<OrdenDeTrabajo> ordenes) {
		System.out.println("\n" + titulo + ":");
		for (OrdenDeTrabajo ot : ordenes) {
			// Project, update date and comment list are used without null checks, so an order
			// missing any of them stops the run with NullPointerException; toInstant prints the
			// date in UTC whatever the Calendar's zone.
			System.out.println("  #" + ot.getId() + " [" + ot.getEstado() + "] " + ot.getTitulo() + " - "
					+ ot.getProjecto().getNombre() + ", tecnicos " + ot.getTecnicosAsignados() + ", actualizada "
					+ ot.getFecha_actualizacion().toInstant());
			for (Comentario c : ot.getComentarios()) {
				System.out.println("      " + c.getUsuario().getUsuario() + " (" + c.getEstado() + "): " + c.getTexto());
			}
		}
	}

}
